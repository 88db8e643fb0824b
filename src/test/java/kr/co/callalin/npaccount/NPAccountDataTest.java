/*
 * Tests NPAccount's data backup and restore screens against a ToyServer, with a guest signed in
 * for every test. setUp logs in through the selection screen, passes that screen's result to
 * NPAccount.onActivityResult, records the guest UUID from the preferences and clears gameResult.
 * Restore codes are typed into four fields of four characters, and the message screens that follow
 * are found with Screens.open or, for those started without a result, with awaitMessage.
 * Afterwards the server is asked who owns which data, so a restore is checked where it lands and
 * not only in the listener's answer.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.auth.NXToyLoginATypeSelectActivity;
import kr.co.callalin.toy.android.ui.backup.NXToyDataBackupActivity;
import kr.co.callalin.toy.android.ui.backup.NXToyDataRestoreActivity;
import kr.co.callalin.toy.android.ui.backup.NXToyDataRestoreMessageActivity;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyDataBackupResult;
import kr.co.callalin.toy.api.result.NXToyResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Hosts;
import standin.Screens;
import standin.ToyServer;

@RunWith(RobolectricTestRunner.class)
public class NPAccountDataTest {

    private ToyServer server;
    private Activity host;
    private NPAccount account;
    /**
     * The UUID of the guest signed in by setUp, used to find that guest's data and code on the
     * server.
     */
    private String guest;
    private final AtomicReference<NXToyResult> gameResult = new AtomicReference<>();

    /** The game signs a guest in through NPAccount, as it would before either screen. */
    @Before
    public void setUp() throws Exception {
        server = Hosts.accountServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(host, "svc-7");
        account.login(host, gameResult::set);
        NXToyLoginATypeSelectActivity select = Screens.open(host, NXToyLoginATypeSelectActivity.class);
        assertTrue(select.getWindow().getDecorView().findViewWithTag(9999).performClick());
        Hosts.await(select::isFinishing);
        // The selection screen's result is handed to NPAccount by hand, as the host activity's
        // onActivityResult would, and its answer must be error code 0.
        account.onActivityResult(host, NXToyRequestCodes.REQ_LOGINSELECT_CODE, shadowOf(select).getResultCode(), null, gameResult::set);
        assertEquals(0, gameResult.get().errorCode);
        guest = NPCommonPrefCtl.getInstance().getUUID();
        // Cleared so each test sees only answers from the screens it opens.
        gameResult.set(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the restore screen and types the code as the user would, field by field. */
    private NXToyDataRestoreActivity enterCode(String code) {
        account.showDataRestore(host, "Move my data", gameResult::set);
        NXToyDataRestoreActivity restore = Screens.open(host, NXToyDataRestoreActivity.class);
        int[] fields = {R.id.dataRestoreInputCodeA, R.id.dataRestoreInputCodeB, R.id.dataRestoreInputCodeC, R.id.dataRestoreInputCodeD};
        // Four characters per field, stopping once the code runs out: "ABCD1234" fills A with
        // "ABCD" and B with "1234" and leaves C and D empty.
        for (int i = 0; i < 4 && i * 4 < code.length(); i++) {
            EditText field = restore.findViewById(fields[i]);
            // Each field is focused before its text is set, as it is when the user types into it.
            shadowOf(restore).setCurrentFocus(field);
            field.setText(code.substring(i * 4, Math.min(code.length(), i * 4 + 4)));
        }
        // Submits with a null view, as the restore button's click would.
        restore.onRestoreByCode(null);
        return restore;
    }

    /**
     * The next message screen started without asking for a result (types 3, 5 and 6); the host's
     * list of started screens still holds the ones started for a result.
     */
    private Intent awaitMessage(Activity restore) {
        AtomicReference<Intent> started = new AtomicReference<>();
        Hosts.await(() -> {
            // getNextStartedActivity removes each intent it returns, so intents polled here with
            // messageType 2 or less, or none, are dropped.
            Intent next = shadowOf(restore).getNextStartedActivity();
            if (next != null && next.getIntExtra("messageType", 0) > 2) {
                started.set(next);
            }
            return started.get() != null;
        });
        return started.get();
    }

    @Test
    public void anotherAccountsCodeRestoresItsDataIntoTheSignedInAccount() {
        server.addMember("old", "pw1234");
        String code = server.getBackupCode(ToyServer.MEMBER, "old");
        // The code is entered in lower case and is still accepted.
        NXToyDataRestoreActivity restore = enterCode(code.toLowerCase());
        assertEquals("Move my data", ((TextView) restore.findViewById(R.id.title)).getText().toString());

        NXToyDataRestoreMessageActivity confirm = Screens.open(restore, NXToyDataRestoreMessageActivity.class);
        // Type 0 asks the user to confirm; type 2, which follows it, reports the restore done.
        assertEquals(0, confirm.getIntent().getIntExtra("messageType", -1));
        confirm.onConfirmBtnClick(null);
        Screens.close(restore, confirm);
        NXToyDataRestoreMessageActivity done = Screens.open(restore, NXToyDataRestoreMessageActivity.class);
        assertEquals(2, done.getIntent().getIntExtra("messageType", -1));
        done.onConfirmBtnClick(null);
        Screens.close(restore, done);

        assertTrue(restore.isFinishing());
        assertEquals(0, gameResult.get().errorCode);
        assertEquals(NXToyRequestType.DataRestore.getCode(), gameResult.get().requestTag);
        // The guest now owns the same data as member "old", so the data moved into the signed-in
        // account.
        assertEquals(server.getDataOwner(ToyServer.MEMBER, "old"), server.getDataOwner(ToyServer.GUEST, guest));

        // The same code entered a second time is refused with type 6 and this message, so a code
        // restores only once.
        Intent refused = awaitMessage(enterCode(code));
        assertEquals(6, refused.getIntExtra("messageType", -1));
        assertEquals("the code is not valid", refused.getStringExtra("message"));
    }

    @Test
    public void backupShowsTheAccountsCodeAndReportsItOnClose() {
        // A null title is passed; only the code display is checked.
        account.showDataBackup(host, null, gameResult::set);
        NXToyDataBackupActivity backup = Screens.open(host, NXToyDataBackupActivity.class);
        TextView shown = backup.findViewById(R.id.dataBackupCode);
        // The code shows only after the server answers, so the test waits for text.
        Hosts.await(() -> shown.getText().length() > 0);
        String code = server.getBackupCode(ToyServer.GUEST, guest);
        assertTrue(code.matches("[A-Z0-9]{16}"));
        // The code is shown in groups of four with single spaces, "ABCD1234EFGH5678" as "ABCD 1234
        // EFGH 5678"; the lookahead keeps a space off the end.
        assertEquals(code.replaceAll("(.{4})(?!$)", "$1 "), shown.getText().toString());

        // Closing the screen reports the code to the game as mgToken.
        backup.onCloseBtnClick(null);
        assertEquals(0, gameResult.get().errorCode);
        assertEquals(code, ((NXToyDataBackupResult) gameResult.get()).result.mgToken);
    }

    @Test
    public void aShortCodeShowsTheLengthMessageAndClosingAnswersCancel() {
        // Eight characters fill only two fields, and the screen answers with message type 3.
        NXToyDataRestoreActivity restore = enterCode("ABCD1234");
        assertEquals(3, awaitMessage(restore).getIntExtra("messageType", -1));

        // Closing after that message answers 90105 with the DataRestore tag.
        restore.onCloseBtnClick(null);
        assertEquals(90105, gameResult.get().errorCode);
        assertEquals(NXToyRequestType.DataRestore.getCode(), gameResult.get().requestTag);
    }
}
