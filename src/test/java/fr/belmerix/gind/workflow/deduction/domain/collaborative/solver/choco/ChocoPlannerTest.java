/*
 * Checks ChocoPlanner directly on small integer inputs. The first test reads each function's
 * start, end, agent and skill from the returned solution and checks durations, skills, precedence,
 * support spans, the shared site and each agent's load. The second expects null for a precedence
 * cycle, for two functions on one site that cannot fit the makespan, and for one agent with two
 * functions that cannot fit.
 */
package fr.belmerix.gind.workflow.deduction.domain.collaborative.solver.choco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.chocosolver.solver.Solution;
import org.junit.jupiter.api.Test;

public class ChocoPlannerTest {

	@Test
	public void solveGivesAScheduleWithinTheRules() throws Exception {
		// Four functions; only functions 0 and 2 share site 0, the others hold -1, so only that
		// pair is checked for overlap below.
		int[] duration = { 2, 3, 1, 2 };
		int[] functLocations = { 0, -1, 0, -1 };
		int[] skillRequired = { 1, 0, 3, 2 };
		// Indexed by agent and then by skill: if function 3, which requires skill 2, goes to agent
		// 1, its skill must be 70.
		int[][] skillsEval = { { 10, 20, 30, 40 }, { 50, 60, 70, 80 } };
		// 0 before 1, and 1 spans 3
		int[][] succFunct = { { 0, 1, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
		// supportFunct[1][3] makes function 3 run inside function 1, as the span check below
		// requires.
		int[][] supportFunct = { { 0, 0, 0, 0 }, { 0, 0, 0, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };

		// The arguments are 2 agents, 1 site, 4 functions and a makespan of 20, then the arrays,
		// with every priority set to 1.
		ChocoResult result = new ChocoPlanner(2, 1, 4, 20, duration, functLocations, skillRequired, new int[] { 1, 1, 1, 1 }, skillsEval, succFunct, supportFunct).solve();

		assertNotNull(result);
		Solution solution = result.getSolution();
		ChocoFunction[] functions = result.getChocoFunctions();
		int[] start = new int[4];
		int[] end = new int[4];
		int[] agent = new int[4];
		for (int i = 0; i < 4; i++) {
			start[i] = solution.getIntVal(functions[i].getTask().getStart());
			end[i] = solution.getIntVal(functions[i].getTask().getEnd());
			agent[i] = solution.getIntVal(functions[i].getAgent());
			// With duration 3, function 1 starting at 2 must end at 5.
			assertEquals(duration[i], end[i] - start[i]);
			assertEquals(skillsEval[agent[i]][skillRequired[i]], solution.getIntVal(functions[i].getSkill()));
		}
		assertTrue(end[0] <= start[1]);
		assertTrue(start[1] <= start[3] && end[3] <= end[1]);
		// Functions 0 and 2 share site 0, so one must end before the other starts, in either
		// order.
		assertTrue(end[0] <= start[2] || end[2] <= start[0], "functions on one location overlap");
		for (int i = 0; i < 4; i++) {
			for (int j = i + 1; j < 4; j++) {
				// Any two functions on one agent must be disjoint; an end equal to the other's
				// start counts as no overlap.
				assertTrue(agent[i] != agent[j] || end[i] <= start[j] || end[j] <= start[i], "agent " + agent[i] + " runs two functions at once");
			}
		}
	}

	@Test
	public void solveGivesNullWhenNoScheduleFits() throws Exception {
		int[][] none = { { 0, 0 }, { 0, 0 } };
		int[][] skills = { { 50, 50 }, { 50, 50 } };

		// Each function succeeds the other, so no order exists and solve must return null.
		int[][] cycle = { { 0, 1 }, { 1, 0 } };
		assertNull(new ChocoPlanner(2, 0, 2, 20, new int[] { 1, 1 }, new int[] { -1, -1 }, new int[] { 0, 1 }, new int[] { 1, 1 }, skills, cycle, none).solve());

		// Two functions of 2 fit in a makespan of 3 only side by side.
		assertNotNull(new ChocoPlanner(2, 2, 2, 3, new int[] { 2, 2 }, new int[] { 0, 1 }, new int[] { 0, 1 }, new int[] { 1, 1 }, skills, none, none).solve());
		// These are the inputs of the previous call but with both functions on site 0, so they
		// must run in turn and need 4 time units against a makespan of 3.
		assertNull(new ChocoPlanner(2, 2, 2, 3, new int[] { 2, 2 }, new int[] { 0, 0 }, new int[] { 0, 1 }, new int[] { 1, 1 }, skills, none, none).solve());
		// A single agent has to run both functions in turn, which again needs 4 time units against
		// 3.
		assertNull(new ChocoPlanner(1, 0, 2, 3, new int[] { 2, 2 }, new int[] { -1, -1 }, new int[] { 0, 1 }, new int[] { 1, 1 }, new int[][] { { 50, 50 } }, none, none).solve());
	}
}
