/*
 * Drives a teacher's post with a picture from the points screen to the class feed, through
 * activities built with Robolectric. The teacher is given a second class. A PNG is written under
 * the mounted external storage and offered through Gallery, which is registered at the MediaStore
 * authority. The test picks the second class, attaches the picture, submits, and then opens each
 * class from GroupActivity's list: the post must sit only in the chosen feed, and its first image
 * must be served over HTTP. Bimp's static collections fill up while the picture is chosen, so
 * tearDown empties them along with stopping the ClassArea.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.mall.GetScoreActivity;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.util.Bimp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Publishing in the class area: a post with a picture, homework and a notice, against the school
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassPublishTest {

	/** The device gallery (MediaStore) with the one picture of the test. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is created; every query hands back this path as its
		 * only row.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI, projection, selection and order are all ignored: any image query routed
			// here gets a one-column DATA cursor with a single row.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Answers image/png for any URI, matching the PNG bytes the test writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives no URI, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A 2x2 PNG. */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==",
			android.util.Base64.DEFAULT);

	/**
	 * Replaced in every setUp; its server, school, teacher and class ids feed the seeding and
	 * login calls.
	 */
	private ClassArea area;

	@Before
	public void setUp() throws Exception {
		area = new ClassArea();
	}

	@After
	public void tearDown() {
		area.stop();
		// These Bimp fields are static, so they outlive the activity. Clearing them and resetting
		// max stops a picture from one test counting in the next, which would break the bmp.size()
		// == 1 wait.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	/** The class's screen from the class list. */
	private ClassActivity openClass(String classId) throws Exception {
		// Clicks every row whose classId matches, not only the first, then builds ClassActivity
		// from the intent that GroupActivity started.
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.group_lv);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Clazz) list.getAdapter().getItem(i)).classId.equals(classId)) {
				// getView with a null convertView makes a fresh row view to pass as the clicked
				// view; the position and the id are both i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		Intent next = shadowOf(groups).getNextStartedActivity();
		return Robolectric.buildActivity(ClassActivity.class, next).setup().get();
	}

	@Test
	public void postWithPictureAppearsInTheChosenClassFeed() throws Exception {
		// A second class for the same teacher gives the class picker two rows, so the test can
		// check that the post lands only in the class picked.
		String other = area.server.seedClass(area.schoolId, "四年级一班");
		area.server.seedTeacher(area.teacher, other, "语文");
		// a phone with a memory card and one picture in its gallery
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picture goes under DCIM on the mounted storage; its absolute path is the one Gallery
		// reports.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File picture = new File(dir, "spring.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(PNG);
		out.close();
		Gallery.picture = picture.getAbsolutePath();
		// Creating the provider under MediaStore.AUTHORITY routes the app's MediaStore queries to
		// Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		area.login(ClassArea.TEACHER_PHONE);

		// earn points -> publish a post
		GetScoreActivity earn = Robolectric.buildActivity(GetScoreActivity.class).setup().get();
		// performClick returns true only when a click listener ran, so each such assert also
		// checks that the control is wired.
		assertTrue(earn.findViewById(R.id.fadongtai).performClick());
		// The controller is kept so that publish can later be cycled through stop and restart.
		ActivityController<PublishClassDynamicActivity> controller = Robolectric.buildActivity(
				PublishClassDynamicActivity.class, shadowOf(earn).getNextStartedActivity()).setup();
		PublishClassDynamicActivity publish = controller.get();

		// choose the class
		assertTrue(publish.findViewById(R.id.selectgrade).performClick());
		ClassDynamicSelectClassActivity select = Robolectric.buildActivity(ClassDynamicSelectClassActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup().get();
		ListView classes = (ListView) select.findViewById(R.id.listview);
		// The picker's row order is not fixed by the test, so the other class is found between the
		// two rows: row 0 if it holds that class, otherwise row 1.
		int row = ((Clazz) classes.getAdapter().getItem(0)).classId.equals(other) ? 0 : 1;
		classes.performItemClick(classes.getAdapter().getView(row, null, classes), row, row);
		assertTrue(select.findViewById(R.id.header_right_button).performClick());
		// Robolectric does not pass a finished activity's result back by itself; this hands
		// select's result code and intent to publish, matched to the request it started for a
		// result.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		// add a picture from the gallery
		GridView pictures = (GridView) publish.findViewById(R.id.noScrollgridview);
		// Tapping cell 0 of the picture grid opens the popup whose Photo item is read next from
		// the application shadow.
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick());
		TestPicActivity gallery = Robolectric.buildActivity(TestPicActivity.class,
				shadowOf(publish).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// Picks the first, and only, picture that the gallery screen lists.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(gallery.findViewById(R.id.pic_finish).performClick());
		// Cycles publish through stop and restart, as on return from the gallery; the wait below
		// then expects one decoded bitmap and a non-empty spring.JPEG copy under FileUtils.SDPATH.
		controller.pause().stop().restart().start().resume();
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				// decoded, and its copy saved for the upload
				return Bimp.bmp.size() == 1 && new File(com.dradalio.xiaoxin.util.FileUtils.SDPATH, "spring.JPEG").length() > 0;
			}
		}));
		ClassArea.idle(200);

		((EditText) publish.findViewById(R.id.et_content)).setText("春游照片");
		// The publish counts as done once the activity is finishing; the success toast is checked
		// only after that.
		assertTrue(publish.findViewById(R.id.complete).performClick());
		final PublishClassDynamicActivity p = publish;
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return p.isFinishing();
			}
		}));
		assertTrue(ShadowToast.showedToast(publish.getString(R.string.publish_success)));

		// in the chosen class's feed, with the picture served back; not in the other class
		final ListView feed = (ListView) openClass(other).fragments.get(0).getView().findViewById(R.id.listview_topic);
		// The wait is for the adapter to hold more rows than header plus footer views, that is at
		// least one post.
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount();
			}
		}));
		// The first post comes right after the header views, so its adapter position equals
		// getHeaderViewsCount().
		ClazzTime post = (ClazzTime) feed.getAdapter().getItem(feed.getHeaderViewsCount());
		assertEquals("春游照片", post.eventInfo);
		// eventImage holds paths split by semicolons. The first path, appended to Global.baseURL,
		// must answer 200 and yield at least one byte.
		HttpURLConnection c = (HttpURLConnection) new URL(com.dradalio.xiaoxin.config.Global.baseURL + post.eventImage.split(";")[0]).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		assertTrue(in.read() >= 0);
		in.close();
		// area.classId is the teacher's first class, which was not picked.
		final ListView first = (ListView) openClass(area.classId).fragments.get(0).getView()
				.findViewById(R.id.listview_topic);
		// the other class's feed is empty: it says so
		assertTrue(ClassArea.waitFor(new ClassArea.Check() {
			public boolean ok() {
				return ShadowToast.showedToast(first.getContext().getString(R.string.no_clazztime));
			}
		}));
		// No posts: the count minus headers and footers is 0.
		assertEquals(0, first.getAdapter().getCount() - first.getHeaderViewsCount() - first.getFooterViewsCount());
	}
}
