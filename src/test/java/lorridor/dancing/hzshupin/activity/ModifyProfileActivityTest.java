/*
 * Tests for editing the signed-in user's own profile, from opening the profile page through the
 * server's stored user record to what the screens show afterwards. Each test opens the edit screen
 * through the page's link and edit button, keeping the page's controller in ownPage so the test
 * can bring it back to the front later. Changes are checked in three places: on newbie, the live
 * record the server writes into; on the edit screen; and, for most changes, on the own page and in
 * the mine tab. Results of the screens it starts are handed back by hand, innermost screen first.
 * The After hook puts newbie back, so the tests may run in any order.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.schema.SchemaManager;

import stubserver.Data;
import stubserver.StubServer;

/** Editing one's own profile from one's own page: each change reaches the server and shows where the profile shows. */
@RunWith(RobolectricTestRunner.class)
public class ModifyProfileActivityTest {

    /**
     * The server's own record for user 10003, read after each change to see what the server
     * stored.
     */
    private Data.User newbie;
    /**
     * Set by editFromOwnPage, so the test can later pause and resume the same page instance.
     */
    private ActivityController<UserInfoActivity> ownPage;

    /**
     * Starts the network layer before signing in, since signing in goes through the server.
     */
    @Before
    public void setUp() {
        Net.start();
        Screens.signIn("newbie", "newbie123");
        // This is the object the server changes, not a copy, so later asserts on its fields see
        // each stored update.
        newbie = StubServer.data().user("10003");
    }

    /** Lets the last requests finish and puts newbie back as the data file has them, for the tests that run after. */
    @After
    public void restore() {
        // Waits first, so a request still in flight cannot overwrite the restored values after
        // they are set.
        Net.settle();
        newbie.nickname = "新舞友";
        // Gender 1 is what the edit screen shows as "男"; the first test moves it to 2.
        newbie.gender = 1;
        newbie.birthday = newbie.province = newbie.city = newbie.area = null;
        newbie.avatar = "http://img.example/a/10003.png";
    }

    /** Opens one's own page from its link and the edit screen from its edit button. */
    private ModifyProfileActivity editFromOwnPage() {
        // A bare activity is enough to start from, since the link is resolved by SchemaManager and
        // not by the caller.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchemaManager.getInstance().naviActivity(from, "tv.lorridor://nsvideo/user/home?id=10003", null);
        // The page is built from the intent the link started, so it gets the same extras a real
        // launch would.
        ownPage = Robolectric.buildActivity(UserInfoActivity.class, Screens.nextStarted()).setup();
        // Lets the page's data load before the edit button is clicked.
        Net.settle();
        ownPage.get().findViewById(R.id.iv_edit_user_info).performClick();
        return Screens.open(Screens.nextStarted());
    }

    /** Back on one's own page: the edit screen closes and the page comes to the front again. */
    private List<String> backOnOwnPage(ModifyProfileActivity edit) {
        // Finishing the edit screen alone does not refresh the page, so its pause and resume are
        // driven here to run its return path.
        edit.finish();
        ownPage.pause().resume();
        return Screens.texts(ownPage.get());
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void handBack(Activity starter, Intent started, Activity done) {
        // Fails early if the screen under test did not finish itself, since a real result only
        // comes back after that.
        assertTrue(done.isFinishing());
        shadowOf(starter).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens a new main screen each time, switches to the mine tab and waits for its requests
     * before reading its texts.
     */
    private static List<String> mineTab() {
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        Net.settle();
        return Screens.texts(main);
    }

    @Test
    public void nicknameGenderAndBirthdayReachTheServerAndShowOnReturnAndInTheMineTab() {
        ModifyProfileActivity edit = editFromOwnPage();
        assertEquals("新舞友", text(edit, R.id.tv_nickname));
        assertEquals("男", text(edit, R.id.tv_gender));

        // The nickname screen is started for a result, so its intent is kept to match the result
        // handed back below.
        edit.findViewById(R.id.ll_nickname).performClick();
        Intent started = Screens.nextStarted();
        ModifyNickNameActivity nickname = Screens.open(started);
        assertEquals("新舞友", ((EditText) nickname.findViewById(R.id.edt_nickname)).getText().toString());
        ((EditText) nickname.findViewById(R.id.edt_nickname)).setText("舞林新秀");
        nickname.findViewById(R.id.tv_title_right).performClick();
        Net.settle();
        // Only after the hand-back does the edit screen see the new nickname, which the next
        // assert checks.
        handBack(edit, started, nickname);
        assertEquals("舞林新秀", newbie.nickname);
        assertEquals("舞林新秀", text(edit, R.id.tv_nickname));

        edit.findViewById(R.id.ll_gender).performClick();
        // Runs pending main-looper work, so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = gender.getListView();
        // Picks the second choice (position 1), which the server stores as gender 2 and the screen
        // shows as "女".
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.settle();
        assertEquals(2, newbie.gender);
        assertEquals("女", text(edit, R.id.tv_gender));

        edit.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 here is May; the server gets "1990-05-20"
        // followed by a time part, hence the prefix check.
        birthday.updateDate(1990, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.settle();
        // The stored value is the assert message, so a failure shows what actually arrived.
        assertTrue(newbie.birthday, newbie.birthday.startsWith("1990-05-20 "));
        assertEquals("1990-05-20", text(edit, R.id.tv_birthday));

        // The page and the tab only need to show the new nickname somewhere among their texts.
        assertTrue(backOnOwnPage(edit).contains("舞林新秀"));
        assertTrue(mineTab().contains("舞林新秀"));
    }

    @Test
    public void theGenderDialogShowsAgainAfterThePhoneIsTurned() {
        // A controller of its own is built from the edit screen's intent, because recreate needs
        // one and Screens.open returns only the activity.
        ActivityController<ModifyProfileActivity> edit = Robolectric.buildActivity(ModifyProfileActivity.class, editFromOwnPage().getIntent()).setup();
        edit.get().findViewById(R.id.ll_gender).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating stands for turning the phone: the activity is destroyed and built again, and
        // the dialog must come back with it.
        edit.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Checks by title that it is the gender dialog that came back, not some other dialog.
        assertEquals("选择性别", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** Clicks the row of the picker's list that shows name. */
    private static void pick(Activity picker, String name) {
        // Item clicks go to the ListView inside the pull-to-refresh wrapper, not to the wrapper
        // itself.
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.listview_content)).getRefreshableView();
        // The view showing name may sit deep inside a row. The loop climbs until it reaches the
        // row that is a direct child of the list, because getPositionForView needs that row.
        View row = Screens.find(picker, name);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        // The row's adapter id is passed as well, so a listener that reads the id gets the real
        // one.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void theAreaPickedThroughProvinceAndCityReachesTheServerAndShowsOnReturnAndInTheMineTab() {
        ModifyProfileActivity edit = editFromOwnPage();
        edit.findViewById(R.id.ll_area).performClick();
        Intent toProvince = Screens.nextStarted();
        SelectProvinceActivity province = Screens.open(toProvince);
        // Each picker is checked to list its own choices before one is picked; the city and area
        // screens also show the level chosen above them.
        assertTrue(Screens.texts(province).containsAll(List.of("浙江", "北京", "广东")));

        pick(province, "浙江");
        Intent toCity = Screens.nextStarted();
        SelectCityActivity city = Screens.open(toCity);
        assertTrue(Screens.texts(city).containsAll(List.of("浙江", "杭州", "宁波")));

        pick(city, "杭州");
        Intent toArea = Screens.nextStarted();
        SelectAreaActivity area = Screens.open(toArea);
        assertTrue(Screens.texts(area).containsAll(List.of("杭州", "西湖区", "滨江区")));

        pick(area, "滨江区");
        // Picking the area alone sends the update, before any screen has handed back a result.
        Net.settle();
        assertEquals(List.of("浙江", "杭州", "滨江区"), List.of(newbie.province, newbie.city, newbie.area));
        // Results go back down the chain innermost first: area to city, city to province, province
        // to the edit screen.
        handBack(city, toArea, area);
        handBack(province, toCity, city);
        handBack(edit, toProvince, province);
        // The edit screen joins all three names, while the page and the mine tab are checked only
        // for province and city, "浙江杭州".
        assertEquals("浙江杭州滨江区", text(edit, R.id.tv_area));

        assertTrue(backOnOwnPage(edit).contains("浙江杭州"));
        assertTrue(mineTab().contains("浙江杭州"));
    }

    /** Whether the view shows the picture that the image loader fetched from url. */
    private static boolean shows(View view, String url) {
        // A view that is missing or shows no bitmap counts as not showing the picture.
        Drawable shown = view == null ? null : ((ImageView) view).getDrawable();
        // A bitmap found among the loader's memory-cache entries for url proves this exact picture
        // came from that address, not just that some image is shown.
        return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) shown).getBitmap());
    }

    /** Chooses the avatar source (0 the gallery, 1 the camera) in the edit screen's dialog. */
    private static Intent changeAvatarFrom(ModifyProfileActivity edit, int source) {
        // The avatar row's id is spelled as in the layout.
        edit.findViewById(R.id.ll_avtar).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position doubles as the item id: 0 starts the gallery, 1 the camera.
        sources.performItemClick(sources.getChildAt(source), source, source);
        return Screens.nextStarted();
    }

    /** The crop screen writes its square picture where it is asked to and answers OK; the upload's answer is waited for. */
    private String cropAndUpload(ModifyProfileActivity edit, Intent crop) throws IOException {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The edit screen chooses where the cropped picture goes, and the test writes a 64×64 JPEG
        // there in its place.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        String before = newbie.avatar;
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // Polls until the server has stored a new avatar address, which happens only after the
        // upload is answered.
        Net.until(() -> !newbie.avatar.equals(before));
        assertArrayEquals(Files.readAllBytes(new File(output.getPath()).toPath()),
                StubServer.data().uploads.get(newbie.avatar.substring("http://img.example".length())));
        return newbie.avatar;
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndShowsOnReturnAndInTheMineTab() throws IOException {
        File photo = Screens.phoneHasPicture();
        // Storage is reported as mounted, because the picture files are written to external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModifyProfileActivity edit = editFromOwnPage();
        Intent gallery = changeAvatarFrom(edit, 0);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with a content address, and the crop request must carry that same
        // address as its data.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = Screens.nextStarted();
        assertEquals("content://media/external/images/media/1", crop.getDataString());

        String avatar = cropAndUpload(edit, crop);
        // Images load asynchronously, so each place is polled until it shows the uploaded picture.
        Net.until(() -> shows(edit.findViewById(R.id.avatar), avatar));

        edit.finish();
        // Comes back to the page the same way backOnOwnPage does, but keeps the activity to look
        // at its avatar view.
        ownPage.pause().resume();
        Net.until(() -> shows(ownPage.get().findViewById(R.id.iv_user_avatar), avatar));
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        Net.until(() -> shows(main.findViewById(R.id.avatar), avatar));
    }

    @Test
    public void anAvatarTakenWithTheCameraIsCroppedAndUploaded() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModifyProfileActivity edit = editFromOwnPage();
        Intent camera = changeAvatarFrom(edit, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write, and the test writes an 80×60 JPEG there, as the
        // camera app would.
        Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(taken.getPath()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = Screens.nextStarted();
        // The crop request must work on the photo file the camera was given.
        assertEquals(taken, crop.getData());

        String avatar = cropAndUpload(edit, crop);
        Net.until(() -> shows(edit.findViewById(R.id.avatar), avatar));
    }
}
