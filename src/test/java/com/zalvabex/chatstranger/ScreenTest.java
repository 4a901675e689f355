/*
 * Robolectric tests that drive the launched activity through its toolbar menu, theme chooser,
 * review prompt, chat bubbles and terms link. They check views, stored preferences, the clipboard
 * and the intents the activity starts. launch(), idle(), later(), chat() and row() come from
 * AppTestCase. The private helpers read the toolbar menu, icon resources, toolbar colour and
 * started intents through Robolectric shadows. Several tests launch twice, so that a choice made
 * in the first launch must still hold in the second, as read back from the AppPreferences and
 * SoundPlayer singletons.
 */
package com.zalvabex.chatstranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPreferences;
import unnamed.SoundPlayer;

public class ScreenTest extends AppTestCase {

    /**
     * The application context supplies resources and the package name, and is the key for the
     * AppPreferences and SoundPlayer singletons.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private MenuItem menu(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Compares icons by the resource id the shadow records for the drawable, so the test can match
     * R.drawable constants instead of drawable objects.
     */
    private int icon(int id) {
        return shadowOf(menu(id).getIcon()).getCreatedFromResId();
    }

    /**
     * The cast throws ClassCastException if the toolbar background is not a plain ColorDrawable.
     */
    private int toolbarColor() {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
     * next intent the activity started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theBellTogglesTheSoundsAndItsIconAndIsKeptForTheNextLaunch() throws Exception {
        launch();
        // soundIds is private, so reflection reads it, and the test expects 8 entries after
        // launch.
        Field sounds = SoundPlayer.class.getDeclaredField("soundIds");
        sounds.setAccessible(true);
        assertEquals(8, ((SparseIntArray) sounds.get(SoundPlayer.getInstance(app))).size());
        assertEquals(R.drawable.ic_notifications_white_24dp, icon(R.id.action_bell));
        // The menu item is passed to onOptionsItemSelected directly instead of clicking a toolbar
        // view.
        activity.onOptionsItemSelected(menu(R.id.action_bell));
        assertEquals(R.drawable.ic_notifications_off_white_24dp, icon(R.id.action_bell));
        assertFalse(SoundPlayer.getInstance(app).isEnabled());

        // The second launch must show the off icon and a disabled player; toggling again turns
        // sound back on.
        launch();
        assertEquals(R.drawable.ic_notifications_off_white_24dp, icon(R.id.action_bell));
        assertFalse(SoundPlayer.getInstance(app).isEnabled());
        activity.onOptionsItemSelected(menu(R.id.action_bell));
        assertTrue(SoundPlayer.getInstance(app).isEnabled());
    }

    @Test
    public void rateOpensTheStoreListingOfTheApp() {
        launch();
        activity.onOptionsItemSelected(menu(R.id.action_rate));
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
    }

    @Test
    public void aChosenThemeColoursTheToolbarAndBubblesAndIsKept() {
        launch();
        // The two arrays are used as parallel lists: choosing swatch 2 must give colors[2] as
        // primary and dark[2] as primary dark.
        int[] colors = app.getResources().getIntArray(R.array.color_sections_colors);
        int[] dark = app.getResources().getIntArray(R.array.dark_color_sections_colors);
        activity.findViewById(R.id.btnChangeTheme).performClick();
        idle();
        // The chooser is looked up by its primary tag after idle(), and its dialog is cast to
        // MaterialDialog to reach the custom view and buttons.
        MaterialDialog picker = (MaterialDialog) ColorChooserDialog.findVisible(
                activity.getSupportFragmentManager(), ColorChooserDialog.TAG_PRIMARY).getDialog();
        later(50);
        GridView grid = findGrid(picker.getCustomView());
        // Child 2 of the grid is the third swatch, matching index 2 of both colour arrays.
        grid.getChildAt(2).performClick();
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(colors[2], toolbarColor());
        assertEquals(colors[2], AppPreferences.getInstance(app).getPrimaryColor());
        assertEquals(dark[2], AppPreferences.getInstance(app).getPrimaryDarkColor());

        // After relaunching, the stored colour must colour the toolbar and also the
        // GradientDrawable background of the first chat bubble.
        launch();
        assertEquals(colors[2], toolbarColor());
        chat();
        assertEquals(colors[2], ((GradientDrawable) row(0, R.id.chatMessageView).getBackground()).getColor().getDefaultColor());
    }

    /**
     * Searches depth first, testing the view itself before its children in order. It returns the
     * first GridView found, or null when there is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /**
     * Stores the open count before launching. It then returns the latest dialog only if that
     * dialog has the textYes view, so no dialog, or a dialog of another kind, gives null.
     */
    private Dialog review(int openCount) {
        AppPreferences.getInstance(app).setOpenAppCount(openCount);
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.textYes) != null ? dialog : null;
    }

    @Test
    public void theReviewPromptFollowsTheOpenCountAndYesLeadsToTheStore() {
        // Worked case: a stored count of 3 gives no prompt and reads back as 4 after launch. A
        // count of 5 also gives no prompt, while 6 does.
        assertNull(review(3));
        assertEquals(4, AppPreferences.getInstance(app).getOpenAppCount());
        assertNull(review(5));
        Dialog prompt = review(6);
        // Yes followed by Not Now must leave voting enabled.
        prompt.findViewById(R.id.textYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textNotNow).performClick();
        assertTrue(AppPreferences.getInstance(app).isVoteEnabled());

        // A count of 2 must still bring the prompt back after Not Now, or the click throws
        // NullPointerException.
        review(2).findViewById(R.id.textYes).performClick();
        // Okay must open the store listing and turn voting off. After that, a count of 4 gives no
        // prompt and stays 4, unlike the count of 3 that became 4 while voting was on.
        ShadowDialog.getLatestDialog().findViewById(R.id.textOkay).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        assertFalse(AppPreferences.getInstance(app).isVoteEnabled());
        assertNull(review(4));
        assertEquals(4, AppPreferences.getInstance(app).getOpenAppCount());
    }

    @Test
    public void noToTheReviewAsksForFeedbackByMail() {
        review(0).findViewById(R.id.textNo).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does, so
        // the type is read from the inner intent.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertFalse(AppPreferences.getInstance(app).isVoteEnabled());
    }

    @Test
    public void aBubbleIsCopiedOnLongPressAndShowsItsTimeWhileSelected() {
        launch();
        chat();
        ((EditText) activity.findViewById(R.id.etMsg)).setText("copy me");
        activity.findViewById(R.id.ivSend).performClick();
        idle();
        // Row 1 is the bubble of the message just sent, after row 0 that chat() leaves.
        row(1, R.id.chatMessageView).performLongClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        later(50);
        // The first item of the long-press list must put the bubble's text on the system
        // clipboard.
        choice.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The time view is found through the bubble's parent, as the myLayout view beside it.
        View time = ((View) row(1, R.id.chatMessageView).getParent()).findViewById(R.id.myLayout);
        // Each click toggles the time's visibility, and later(300) runs between the click and the
        // check.
        row(1, R.id.chatMessageView).performClick();
        later(300);
        assertEquals(View.VISIBLE, time.getVisibility());
        row(1, R.id.chatMessageView).performClick();
        later(300);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void theTermsOpenTheirLinkAndBackOnTheMainLayoutLeaves() {
        launch();
        activity.findViewById(R.id.textview_terms).performClick();
        assertEquals(app.getString(R.string.link_terms), started().getDataString());
        idle();
        // Clicking the new-message bar must hide it. Back pressed on the main layout must then
        // finish the activity.
        activity.findViewById(R.id.linearNewMessage).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linearNewMessage).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
