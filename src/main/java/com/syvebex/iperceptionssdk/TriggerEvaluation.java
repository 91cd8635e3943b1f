/*
 * Picks at most one project to show from a JSON "Invites" payload, and prefers a survey over a
 * comment card. evaluate shuffles the projects and each project's triggers. It filters each
 * trigger by invite type, survey re-invite windows, the active flag and a per-trigger random rate.
 * It then folds the trigger's conditions through evaluateCondition and evaluateOperation against
 * the caller's variables. Random draws are stored in the caller's triggerRates table, so later
 * calls that share the table reuse them. Re-invite checks read the last-triggered dates that
 * Config keeps in preferences.
 */
package com.syvebex.iperceptionssdk;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TriggerEvaluation {
    /**
     * Supplies the tablet flag and the stored last-triggered dates.
     */
    private Config config;

    public TriggerEvaluation(Config config) {
        this.config = config;
    }

    /**
     * Returns null when no trigger matched. A missing required key such as "Invites",
     * "ProjectInviteTriggers" or "IsActive" throws JSONException. A stored date that does not
     * parse throws ParseException.
     */
    public Project evaluate(JSONObject json, Hashtable<String, String> variables, Hashtable<Integer, Float> triggerRates) throws JSONException, ParseException {
        int surveyId = 0;
        int surveyLangId = 0;
        int commentCardId = 0;
        int commentCardLangId = 0;
        Random random = new Random();

        JSONArray jsonProjectArray = json.getJSONArray("Invites");
        ArrayList<JSONObject> jsonProjectList = new ArrayList<>();
        for (int i = 0; i < jsonProjectArray.length(); i++) {
            jsonProjectList.add((JSONObject)jsonProjectArray.get(i));
        }
        // The shuffle randomises evaluation order, so when several projects could match, which one
        // wins can differ from call to call.
        Collections.shuffle(jsonProjectList);
        for (int i = 0; i < jsonProjectList.size(); i++) {
            JSONObject jsonProject = jsonProjectList.get(i);

            if (!jsonProject.has("ProjectId") || !jsonProject.has("TemplateId")) {
                continue;
            }
            int projectId = jsonProject.getInt("ProjectId");
            boolean projectIsCommentCard = jsonProject.getInt("TemplateId") == Config.COMMENT_CARD_TEMPLATE_ID;

            if (projectId <= 0) {
                continue;
            }
            // Once a survey is chosen, no further project is examined. This check only runs at the
            // start of each project.
            if (surveyId > 0) {
                break;
            }
            // A comment card already chosen blocks further comment cards, but the loop keeps
            // looking for a survey, which will replace it.
            if (projectIsCommentCard && commentCardId > 0) {
                continue;
            }

            JSONArray jsonTriggerArray = jsonProject.getJSONArray("ProjectInviteTriggers");
            ArrayList<JSONObject> jsonTriggerList = new ArrayList<>();
            for (int j = 0; j < jsonTriggerArray.length(); j++) {
                jsonTriggerList.add((JSONObject)jsonTriggerArray.get(j));
            }
            Collections.shuffle(jsonTriggerList);
            for (int j = 0; j < jsonTriggerList.size(); j++) {
                JSONObject jsonTrigger = jsonTriggerList.get(j);
                // Only triggers with InviteTypeId 2 are evaluated; all others are skipped.
                if (jsonTrigger.getInt("InviteTypeId") != 2) {
                    continue;
                }
                // The re-invite window applies only to surveys, and only while no survey has been
                // chosen.
                if (!projectIsCommentCard && surveyId == 0) {
                    int reInviteDays = jsonProject.getInt("ReInviteProject");
                    int reInviteOtherDays = jsonProject.getInt("ReInviteOtherProject");
                    if (!evaluateReInvite(projectId, reInviteDays, reInviteOtherDays)) {
                        Log.d(Config.TAG, "Cannot be re-invited");
                        continue;
                    }
                }

                boolean isActive = jsonTrigger.getBoolean("IsActive");
                double mobileRate = 0.0;
                double tabletRate = 0.0;
                // If either rate is missing, the catch keeps whatever was read so far. A rate left
                // at 0 rejects every draw above 0.
                try {
                    mobileRate = jsonTrigger.getDouble("MobileRate");
                    tabletRate = jsonTrigger.getDouble("TabletRate");
                } catch (Exception ex) {
                }
                int langId = jsonTrigger.getInt("LanguageId");
                int triggerId = jsonTrigger.getInt("Id");
                if (!isActive) {
                    continue;
                }

                // -1 marks "no stored draw". Comment cards never draw or store a rate, so they
                // skip both rate filters below.
                float randomRate = -1;
                if (triggerRates.containsKey(triggerId)) {
                    randomRate = triggerRates.get(triggerId);
                }
                if (!projectIsCommentCard && randomRate < 0) {
                    // The draw falls in the range 0 to 100. For example, a draw of 37.5 on a phone
                    // fails a MobileRate of 25 and passes a MobileRate of 50.
                    randomRate = random.nextFloat() * 100;
                    triggerRates.put(triggerId, randomRate);
                }

                if (!projectIsCommentCard && !config.isTablet() && randomRate > mobileRate) {
                    continue;
                }
                if (!projectIsCommentCard && config.isTablet() && randomRate > tabletRate) {
                    continue;
                }

                // Conditions fold left to right. IsAnd ANDs with the running result, and otherwise
                // the result is ORed. For example, [true, IsAnd false] gives false, and [false, OR
                // true] gives true. An empty array leaves canTrigger false.
                JSONArray jsonTriggerConditions = jsonTrigger.getJSONArray("ProjectInviteTriggerConditions");
                boolean canTrigger = false;
                for (int k = 0; k < jsonTriggerConditions.length(); k++) {
                    JSONObject jsonCondition = jsonTriggerConditions.getJSONObject(k);
                    boolean conditionResult = evaluateCondition(jsonCondition, variables);
                    // The first condition's IsAnd is ignored: that condition starts the result.
                    if (jsonCondition.getBoolean("IsAnd") && k > 0) {
                        canTrigger = canTrigger && conditionResult;
                    } else {
                        canTrigger = canTrigger || conditionResult;
                    }
                }
                if (canTrigger) {

                    if (projectIsCommentCard) {
                        commentCardId = projectId;
                        commentCardLangId = langId;
                    } else {
                        surveyId = projectId;
                        surveyLangId = langId;
                    }
                }
            }
        }

        // A survey takes precedence over a comment card when both were found.
        Project project = null;
        if (surveyId > 0) {
            project = new Project(surveyId, surveyLangId, false);
        } else if (commentCardId > 0) {
            project = new Project(commentCardId, commentCardLangId, true);
        }

        return project;
    }

    /**
     * First checks the days since this project was last triggered against reInviteDays. If that
     * passes, it finds the latest stored date among all other projects and requires
     * reInviteOtherDays to have passed since then. For example, with reInviteDays 7 and a last
     * trigger 3 days ago, the result is false. With no other projects' dates stored, the
     * comparison is against the epoch.
     */
    private boolean evaluateReInvite(int projectId, int reInviteDays, int reInviteOtherDays) throws ParseException {
        boolean canReInvite;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new Date();
        String lastTriggeredDate = config.getLastTriggeredDate(projectId);
        long differenceDays = Helper.getDifferenceDays(dateFormatter.parse(lastTriggeredDate), today);

        if (differenceDays < reInviteDays) {
            canReInvite = false;
        } else {
            Date latestTriggeredDate = new Date(0);
            Map<String, ?> allEntries = config.getAllPreferences();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // A key counts when it has the last-triggered prefix and does not end in "_" plus
                // this project id. Each such value must parse with the same format.
                if (entry.getKey().startsWith(Config.PREFERENCE_LAST_TRIGGERED_DATE) && !entry.getKey().endsWith("_" + projectId)) {
                    Date lastOtherTriggeredDate = dateFormatter.parse(entry.getValue().toString());
                    if (latestTriggeredDate.compareTo(lastOtherTriggeredDate) < 0) {
                        latestTriggeredDate = lastOtherTriggeredDate;
                    }
                }
            }
            differenceDays = Helper.getDifferenceDays(latestTriggeredDate, today);
            canReInvite = differenceDays >= reInviteOtherDays;
        }

        return canReInvite;
    }

    /**
     * Looks up the condition's variable name in the caller's table. Operation 11 is true only when
     * that name is absent. Every other operation is false when the name is absent, and otherwise
     * takes the result of evaluateOperation on the caller's value and the condition's Value.
     */
    private boolean evaluateCondition(JSONObject jsonCondition, Hashtable<String, String> variables) throws JSONException {
        boolean conditionResult = false;
        String conditionVariableValue = jsonCondition.getString("Value");
        int conditionOperationId = jsonCondition.getInt("ConditionOperationId");
        String conditionVariableName = jsonCondition.getJSONObject("ConditionVariable").getString("Value");

        boolean variableExists = false;
        for (Enumeration<String> variableNames = variables.keys(); variableNames.hasMoreElements(); ) {
            String variableName = variableNames.nextElement();
            String variableValue = variables.get(variableName);
            if (conditionOperationId == 11) {
                if (variableName.equals(conditionVariableName))
                    variableExists = true;
                else
                    continue;
            } else {
                if (!variableName.equals(conditionVariableName)) continue;
                if (!evaluateOperation(conditionOperationId, variableValue, conditionVariableValue)) continue;
                Log.d(Config.TAG, "Condition matched. Variable Name: " + variableName
                      + ", Variable Value:" + variableValue
                      + ", Condition Variable Operation:" + conditionOperationId
                      + ", Condition Variable Value:" + conditionVariableValue);
                conditionResult = true;
            }

            // This is reached only after a name match for operation 11 or a successful comparison;
            // every other key is passed over by the continue statements above.
            break;
        }
        if (conditionOperationId == 11 && !variableExists) {
            conditionResult = true;
        }

        return conditionResult;
    }

    /**
     * lValue is the caller's variable value and rValue is the condition's Value. Ids 1 and 6 both
     * test equality. Any unknown id gives false.
     */
    private boolean evaluateOperation(int operationId, String lValue, String rValue) {
        boolean result = true;

        switch (operationId) {
            case 1:
                result = lValue.equals(rValue);
                break;
            case 2:
                result = !lValue.equals(rValue);
                break;
            case 3:
                result = lValue.startsWith(rValue);
                break;
            case 4:
                result = lValue.contains(rValue);
                break;
            case 5:
                result = !lValue.contains(rValue);
                break;
            case 6:
                result = lValue.equals(rValue);
                break;
            case 7:
                result = lValue.endsWith(rValue);
                break;
            case 8:
                try {
                    // This comparison is numeric, not textual: "3" with "10" gives true. A value
                    // that does not parse as a float gives false.
                    result = Float.valueOf(lValue) < Float.valueOf(rValue);
                    break;
                } catch (Exception ex) {
                    result = false;
                    break;
                }
            case 9:
                try {
                    result = Float.valueOf(lValue) > Float.valueOf(rValue);
                    break;
                } catch (Exception ex) {
                    result = false;
                    break;
                }
            case 10:
                result = !lValue.isEmpty();
                break;
            case 11:
                result = lValue.isEmpty();
                break;
            default:
                result = false;
        }

        return result;
    }
}
