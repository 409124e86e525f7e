package lorridor.dancing.hzshupin.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.FollowedGuideActivity;
import lorridor.dancing.hzshupin.activity.MainActivity;

/** The invite dialog that the main screen shows when a sign-up with an inviter comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class InviteDialogTest {

    @Before
    public void setUp() {
        Net.start();
    }

    @Test
    public void theInviteExtraShowsTheCreditAndConfirmOpensTheInvitersPage() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Net.settle();
        FollowedGuideActivity guide = Screens.open(new Intent(app, FollowedGuideActivity.class)
                .putExtra("DATA_FROM_INVITE_URI", "tv.lorridor://nsvideo/expert/home?id=10002")
                .putExtra("DATA_FROM_INVITE_CREDIT", "20"));
        while (Screens.nextStarted() != null) {
            // what the screens' starts opened
        }
        guide.findViewById(R.id.enter_button).performClick();
        main.newIntent(Screens.nextStarted());

        PopupWindow invite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(invite.isShowing());
        assertEquals("邀请成功，获得20积分", ((TextView) invite.getContentView().findViewById(R.id.tv_invite_credit)).getText().toString());
        invite.getContentView().findViewById(R.id.btn_confirm).performClick();
        Intent inviter = Screens.nextStarted();
        assertEquals(".activity.UserInfoActivity", inviter.getComponent().getShortClassName());
        assertEquals("tv.lorridor://nsvideo/expert/home?id=10002", inviter.getDataString());
        invite.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(invite.isShowing());
    }
}
