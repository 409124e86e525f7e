/*
 * Tests for writing a post: text with a gallery picture or a camera photo, the post reaching the
 * server, and a refused post. Pictures come in through the picker or the camera, each handed back
 * to NewPostActivity as that screen's result, and the tests then read the last tweet the server
 * stored. One test calls NetHTTPClient directly to count how many answers a refused request gets.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.uploader.NetHTTPClient;
import lorridor.dancing.hzshupin.uploader.ResponseData;

import stubserver.Data;
import stubserver.StubServer;

/** Posting from the feed tab: text and a photo picked from the phone's pictures, sent to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest {

    /**
     * The application context, used to build intents for the screens opened directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Net.start();
    }

    /** Adds the phone's picture to the post through the picker. */
    private void pickThePicture(NewPostActivity post) {
        // The picker is started for a result, so its intent is kept to match the result handed
        // back.
        post.findViewById(R.id.btn_add_pic).performClick();
        Intent pick = Screens.nextStarted();
        ImageGridActivity grid = Screens.open(pick);
        ((GridView) grid.findViewById(R.id.gv_image_grid)).getChildAt(0).findViewById(R.id.image).performClick();
        grid.findViewById(R.id.tv_title_right).performClick();
        // The grid's own result code and data are passed back, so the post sees exactly what the
        // grid returned.
        shadowOf(post).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    @Test
    public void aPostWithTextAndOnePhotoArrivesAtTheServerAndShowsInTheFeed() throws IOException {
        Screens.phoneHasPicture();
        Screens.signIn("dancer", "dance123");
        MainActivity main = Screens.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.rb_feed).performClick();
        // Lets the feed load before its button for a new post is looked up by text.
        Net.settle();

        Screens.find(main, "发动态").performClick();
        NewPostActivity post = Screens.open(Screens.nextStarted());
        ((EditText) post.findViewById(R.id.et_content)).setText("周末排练的合影");
        pickThePicture(post);

        post.findViewById(R.id.tv_title_right).performClick();
        // Posting is done once the post screen has finished itself, so the test polls for that.
        Net.until(post::isFinishing);
        List<Data.Tweet> tweets = StubServer.data().tweets;
        // The newest tweet is at the end of the list, so earlier tweets in the data do not matter.
        Data.Tweet sent = tweets.get(tweets.size() - 1);
        assertEquals("周末排练的合影", sent.text);
        // The author is the signed-in user's id, so "dancer" is user 10001.
        assertEquals("10001", sent.user);
        assertEquals(1, sent.images.size());

        Net.settle();
        // The texts are the assert message, so a failure shows what the feed did show.
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("周末排练的合影"));
    }

    @Test
    public void aPostTheServerRefusesIsAnsweredOnce() {
        Screens.signIn("dancer", "dance123");
        List<ResponseData> answers = new ArrayList<>();
        // Posts to an address the server does not have, collecting every answer in answers; null
        // is passed for the last argument.
        NetHTTPClient.getInstance().sendNewTweet("http://api.example/api/v2/tweet/none", new RequestParams(), answers::add, null);
        Net.until(() -> !answers.isEmpty());
        // Waits for any further requests after the first answer, so a second answer would be
        // counted.
        Net.settle();
        assertEquals(1, answers.size());
        assertEquals(404, answers.get(0).getCode());
    }

    /** The intent as the started screen gets it on a phone: a copy through a Parcel, not the sender's objects. */
    private static Intent parcelled(Intent intent) {
        // Writing to a Parcel and reading back from position 0 gives a separate Intent built only
        // from what was written.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start where the writing started, or the Intent is read from the wrong
        // place.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void aPictureDeletedInThePreviewLeavesThePost() throws IOException {
        Screens.phoneHasPicture();
        Screens.signIn("dancer", "dance123");
        NewPostActivity post = Screens.open(new Intent(app, NewPostActivity.class));
        // the text field has the focus, as on a phone (Robolectric reports only the focus it is told)
        shadowOf(post).setCurrentFocus(post.findViewById(R.id.et_content));
        pickThePicture(post);
        ViewGroup pictures = post.findViewById(R.id.llyt_post_pic);
        assertEquals(1, pictures.getChildCount());

        pictures.getChildAt(0).findViewById(R.id.item_grida_image).performClick();
        // The preview is opened from the parcelled intent, so it cannot change the post's own
        // objects directly.
        TweetPhotoActivity preview = Screens.open(parcelled(Screens.nextStarted()));
        // The title reads "1/1": picture one of one.
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        preview.findViewById(R.id.tv_title_right).performClick();
        // Runs the queued main-looper work the deletion left behind, so the preview can finish and
        // the post remove the picture.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        // The picture is gone from the post's row as well, not only from the preview.
        assertEquals(0, pictures.getChildCount());

        ((EditText) post.findViewById(R.id.et_content)).setText("只发文字");
        post.findViewById(R.id.tv_title_right).performClick();
        Net.until(post::isFinishing);
        List<Data.Tweet> tweets = StubServer.data().tweets;
        assertEquals("只发文字", tweets.get(tweets.size() - 1).text);
        // The post sent afterwards carries no image.
        assertEquals(0, tweets.get(tweets.size() - 1).images.size());
    }

    @Test
    public void aPhotoTakenWithTheCameraJoinsThePost() throws IOException {
        Screens.signIn("dancer", "dance123");
        // Storage is reported as mounted, because the photo file is written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewPostActivity post = Screens.open(new Intent(app, NewPostActivity.class));
        post.findViewById(R.id.btn_add_photo).performClick();
        Intent camera = Screens.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo where it is asked to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40×30 JPEG where the post screen asked the camera to put the photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        // Handing back RESULT_OK with no data is enough; the post reads the photo from the file it
        // chose.
        assertEquals(1, ((ViewGroup) post.findViewById(R.id.llyt_post_pic)).getChildCount());

        post.findViewById(R.id.tv_title_right).performClick();
        Net.until(post::isFinishing);
        List<Data.Tweet> tweets = StubServer.data().tweets;
        assertEquals(1, tweets.get(tweets.size() - 1).images.size());
    }
}
