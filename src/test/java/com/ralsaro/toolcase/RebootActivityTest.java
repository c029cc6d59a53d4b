/*
 * Tests that each card on the reboot screen sends its root commands. setUp marks root as granted,
 * empties the command record and runs AsyncTask work inline, all before the screen starts. tap
 * clears the record, clicks a card, idles the looper and returns only what that click sent. The
 * fastboot and safe-mode cards ask first, so their commands appear only after answer confirms the
 * AppCompat dialog.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lib.su.shell.RootShell;

@RunWith(RobolectricTestRunner.class)
public class RebootActivityTest {

    @Rule
    public Screens screens = new Screens();

    RebootActivity activity;

    @Before
    public void setUp() {
        RootShell.setRootGranted(true);
        RootShell.clearSentCommands();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = screens.start(RebootActivity.class).get();
    }

    List<String> tap(int card) {
        // Clearing here means each returned list holds only the commands from this click.
        RootShell.clearSentCommands();
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return RootShell.sentCommands();
    }

    void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachCardSendsItsRootCommands() {
        assertEquals(List.of("reboot"), tap(R.id.card_reboot));
        assertEquals(List.of("killall zygote", "pkill zygote"), tap(R.id.card_soft_reboot));
        assertEquals(List.of("reboot recovery"), tap(R.id.card_recovery));
        assertEquals(List.of("reboot -p", "/bin/reboot -p"), tap(R.id.card_poweroff));
        assertEquals(List.of("killall com.android.systemui"), tap(R.id.card_systemui));

        assertTrue(tap(R.id.card_fastboot).isEmpty());
        // After a confirmation, sentCommands still holds nothing from before, since tap cleared
        // it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("reboot bootloader"), RootShell.sentCommands());

        assertTrue(tap(R.id.card_safemode).isEmpty());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Safe mode sets the property first, then restarts with the same two commands as the soft
        // reboot card.
        assertEquals(List.of("setprop persist.sys.safemode 1", "killall zygote", "pkill zygote"), RootShell.sentCommands());
    }

    @Test
    public void declinedConfirmationSendsNothing() {
        tap(R.id.card_fastboot);
        answer(DialogInterface.BUTTON_NEGATIVE);
        tap(R.id.card_safemode);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(RootShell.sentCommands().isEmpty());
    }

    @Test
    public void withoutRootAToastSaysSoAndNothingIsSent() {
        RootShell.setRootGranted(false);
        // With root refused, a tap sends nothing and shows a toast instead.
        assertTrue(tap(R.id.card_reboot).isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_toast_noroot), ShadowToast.getTextOfLatestToast());
    }
}
