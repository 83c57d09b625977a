/*
 * Base class for the setup steps. It applies the wizard theme to every step and offers static
 * helpers that build leanback GuidedActions and append them to a list the caller supplies.
 * Subclasses call these helpers from onCreateActions with ids that their own click handlers later
 * switch on, so an id chosen here must match a case in those handlers.
 */
package ua.calvatix.livechannels.setup;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.calvatix.iptv_beta.R;

public abstract class BaseSetupFragment extends GuidedStepSupportFragment {

    /**
     * Appends a plain clickable action. The id is what onGuidedActionClicked or
     * onSubGuidedActionClicked later reads back through getId.
     */
    protected static void addAction(Context context, List<GuidedAction> actions, long id, String title, String description) {
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(description)
                .build());
    }

    /**
     * Same as addAction, but the action is marked info-only and not editable, so the row shows
     * text rather than acting as a choice.
     */
    protected static void addInactiveAction(Context context, List<GuidedAction> actions, long id, String title, String description) {
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(description)
                .editable(false)
                .infoOnly(true)
                .build());
    }

    /**
     * Every action added here uses DEFAULT_CHECK_SET_ID, which leanback treats as one radio group,
     * so checking one entry unchecks the others in that set. isChecked only sets the initial
     * state.
     */
    protected static void addCheckedAction(Context context, List<GuidedAction> actions, long id, String title, String description, boolean isChecked) {
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .checked(isChecked)
                .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                .description(description)
                .build());
    }

    /**
     * The subActions list appears as an expandable menu under this row. Clicks on its entries are
     * delivered to onSubGuidedActionClicked instead of onGuidedActionClicked.
     */
    protected static void addActionWithSubActions(Context context, List<GuidedAction> actions, long id, String title, String description, List<GuidedAction> subActions) {
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(description)
                .subActions(subActions)
                .build());
    }

    /**
     * Makes the description line editable. editDescription supplies the initial editable text, and
     * descriptionEditInputType is an android.text.InputType value that selects the keyboard.
     */
    protected static void addEditableAction(Context context, List<GuidedAction> actions, long id, String title, String description, String editDescription, int descriptionEditInputType) {
        actions.add(new GuidedAction.Builder(context)
                .id(id)
                .title(title)
                .description(description)
                .editDescription(editDescription)
                .descriptionEditInputType(descriptionEditInputType)
                .descriptionEditable(true)
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onProvideTheme() {
        // Subclasses inherit this theme unless they override the method.
        return R.style.Theme_Wizard_Setup;
    }
}
