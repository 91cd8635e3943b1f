/*
 * Checks how TriggerEvaluation picks a project from an invites JSON, given the app's variables and
 * a table of rolls. Each test builds invite text with the SurveySdkTest helpers and passes it
 * through evaluate, where a null result means nothing fired. JUnit makes a new instance for each
 * test method, so variables and rates start empty every time. The evaluation also writes the rolls
 * it makes back into rates.
 */
package com.syvebex.iperceptionssdk;

import static com.syvebex.iperceptionssdk.SurveySdkTest.DATES;
import static com.syvebex.iperceptionssdk.SurveySdkTest.cond;
import static com.syvebex.iperceptionssdk.SurveySdkTest.invites;
import static com.syvebex.iperceptionssdk.SurveySdkTest.project;
import static com.syvebex.iperceptionssdk.SurveySdkTest.trigger;
import static org.junit.Assert.*;

import android.content.Context;

import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TriggerRulesTest {
    Context context = RuntimeEnvironment.getApplication();
    Hashtable<String, String> variables = new Hashtable<>();
    Hashtable<Integer, Float> rates = new Hashtable<>();

    /**
     * Config here is the SDK's own class, written out in full because the imported Robolectric
     * Config annotation has the same short name; a new TriggerEvaluation is made for every call.
     */
    Project evaluate(String... projects) throws Exception {
        return new TriggerEvaluation(new com.syvebex.iperceptionssdk.Config(context)).evaluate(new JSONObject(invites(projects)), variables, rates);
    }

    boolean fires(String... conditions) throws Exception {
        // Puts the conditions in project 11 with mobile and tablet rates of 100, so the roll does
        // not decide the outcome and the result depends on the conditions alone.
        return evaluate(project(11, 1, trigger(1, 100, 100, conditions))) != null;
    }

    void lastTriggered(int projectId, int daysAgo) {
        // Writes the last trigger date as daysAgo whole days plus one minute back. The L keeps the
        // arithmetic in long, since 25 days of milliseconds already overflows an int. commit
        // writes at once.
        context.getSharedPreferences("syveBex", 0).edit()
                .putString("syveBex_LastTriggeredDate_" + projectId, DATES.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000))).commit();
    }

    @Test
    public void eachOperationComparesTheVariable() throws Exception {
        // name is set but empty, which lets operation 10 tell an empty value apart from a missing
        // variable.
        variables.put("level", "15");
        variables.put("name", "");
        // Each row holds an operation code, a compared value and the expected result against level
        // 15; x fails 8 even though it sorts after 15 as text, and code 12 is expected never to
        // fire.
        Object[][] cases = {
                {1, "15", true}, {1, "16", false}, {2, "16", true}, {2, "15", false}, {3, "1", true}, {3, "5", false},
                {4, "5", true}, {4, "7", false}, {5, "7", true}, {5, "5", false}, {6, "15", true}, {6, "1", false},
                {7, "5", true}, {7, "1", false}, {8, "20", true}, {8, "10", false}, {8, "x", false},
                {9, "10", true}, {9, "20", false}, {10, "", true}, {12, "15", false}};
        for (Object[] c : cases)
            assertEquals("operation " + c[0] + " with " + c[1], c[2], fires(cond((Integer) c[0], "level", (String) c[1], false)));
        assertFalse(fires(cond(10, "name", "", false)));
        // A variable that is not set fails an ordinary comparison but is exactly what operation 11
        // fires on, and 11 fails once the variable exists.
        assertFalse(fires(cond(1, "missing", "15", false)));
        assertTrue(fires(cond(11, "missing", "", false)));
        assertFalse(fires(cond(11, "level", "", false)));
    }

    @Test
    public void conditionsJoinByAndOr() throws Exception {
        variables.put("level", "5");
        // The results fit the flag on each later condition joining it to the one before. False
        // acts as OR, so one match is enough. True acts as AND, so 5 then 6 fails. The flag on the
        // first condition changes nothing.
        assertTrue(fires(cond(1, "level", "5", true)));
        assertTrue(fires(cond(1, "level", "5", false), cond(1, "level", "6", false)));
        assertTrue(fires(cond(1, "level", "6", false), cond(1, "level", "5", false)));
        assertFalse(fires(cond(1, "level", "5", false), cond(1, "level", "6", true)));
        assertTrue(fires(cond(1, "level", "5", false), cond(1, "level", "5", true)));
        assertTrue(fires(cond(1, "level", "5", true), cond(1, "level", "5", true)));
    }

    @Test
    public void aPhoneRollsAgainstTheMobileRateAndKeepsTheRoll() throws Exception {
        variables.put("level", "5");
        // With no stored roll and a mobile rate of 0 nothing fires, yet a roll is still kept under
        // key 1.
        assertNull(evaluate(project(11, 1, trigger(1, 0, 100, cond(1, "level", "5", false)))));
        assertTrue(rates.containsKey(1));

        // A kept roll of 50 fails against a rate of 40 and passes against 60, even with a tablet
        // rate of 0, and it is not redrawn.
        rates.put(1, 50f);
        assertNull(evaluate(project(11, 1, trigger(1, 40, 100, cond(1, "level", "5", false)))));
        assertNotNull(evaluate(project(11, 1, trigger(1, 60, 0, cond(1, "level", "5", false)))));
        assertEquals(50f, rates.get(1), 0);
    }

    /**
     * sw600dp gives Robolectric a tablet-sized screen, so the third trigger argument decides: 50
     * fails at 40 and passes at 60 despite a mobile rate of 0.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletRollsAgainstTheTabletRate() throws Exception {
        variables.put("level", "5");
        rates.put(1, 50f);
        assertNull(evaluate(project(11, 1, trigger(1, 100, 40, cond(1, "level", "5", false)))));
        assertNotNull(evaluate(project(11, 1, trigger(1, 0, 60, cond(1, "level", "5", false)))));
    }

    @Test
    public void reInviteDaysHoldBackASurvey() throws Exception {
        variables.put("level", "5");
        String survey = project(11, 1, trigger(1, 100, 100, cond(1, "level", "5", false)));
        // Project 11 fired just over 2 days ago, so a 3-day wait holds it back and a 2-day wait
        // lets it through. The replace calls only work if project() writes each key as "Key":0;
        // otherwise nothing changes.
        lastTriggered(11, 2);
        assertNull(evaluate(survey.replace("\"ReInviteProject\":0", "\"ReInviteProject\":3")));
        assertNotNull(evaluate(survey.replace("\"ReInviteProject\":0", "\"ReInviteProject\":2")));

        // A trigger of project 12 a day ago counts against ReInviteOtherProject for project 11.
        lastTriggered(12, 1);
        assertNull(evaluate(survey.replace("\"ReInviteOtherProject\":0", "\"ReInviteOtherProject\":2")));
        assertNotNull(evaluate(survey.replace("\"ReInviteOtherProject\":0", "\"ReInviteOtherProject\":1")));
    }

    @Test
    public void aSurveyOutranksACommentCard() throws Exception {
        variables.put("level", "5");
        // The card has both rates at 0, and both projects match. Ten rounds show that the survey
        // wins every time, not by chance of a roll.
        String card = project(21, -10, trigger(2, 0, 0, cond(1, "level", "5", false)));
        String survey = project(11, 1, trigger(1, 100, 100, cond(1, "level", "5", false)));
        for (int i = 0; i < 10; i++) {
            Project chosen = evaluate(card, survey);
            assertEquals(11, chosen.projectId);
            assertFalse(chosen.isCommentCard);
        }
        // Alone, the card is chosen despite its rates of 0 and comes back as a comment card with
        // projectLanguageId 3.
        Project chosen = evaluate(card);
        assertEquals(21, chosen.projectId);
        assertEquals(3, chosen.projectLanguageId);
        assertTrue(chosen.isCommentCard);
    }

    @Test
    public void inactiveOtherTypesAndIdlessProjectsNeverFire() throws Exception {
        variables.put("level", "5");
        String survey = project(11, 1, trigger(1, 100, 100, cond(1, "level", "5", false)));
        // Each replace removes one requirement: an inactive project, invite type 1 instead of 2,
        // ProjectId 0, or no ProjectId at all. Dropping the trailing comma with the key keeps the
        // JSON valid.
        assertNull(evaluate(survey.replace("\"IsActive\":true", "\"IsActive\":false")));
        assertNull(evaluate(survey.replace("\"InviteTypeId\":2", "\"InviteTypeId\":1")));
        assertNull(evaluate(survey.replace("\"ProjectId\":11", "\"ProjectId\":0")));
        assertNull(evaluate(survey.replace("\"ProjectId\":11,", "")));
    }
}
