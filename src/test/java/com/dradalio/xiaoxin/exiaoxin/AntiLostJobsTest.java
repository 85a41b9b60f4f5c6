/*
 * Drives the anti-lost screens end to end under Robolectric against an in-process SchoolServer.
 * Each test seeds it with two users in different regions and logs in as the first. Every scenario
 * enters through the Discover fragment's row via openFromDiscover, which records each built
 * AntiLostActivity controller in the static opened list so tearDown can destroy them before the
 * server stops. The helpers read the UI the way a user sees it: tab selects a pager page and finds
 * its fragment by the pager adapter's tag, and texts walks the view tree collecting visible text.
 * Asynchronous results are awaited through NewsJobs.waitFor, and some tests then check the rows
 * stored on the server directly.
 */
package com.dradalio.xiaoxin.exiaoxin;

import static com.dradalio.xiaoxin.exiaoxin.NewsJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.FoundFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.school.SchoolServer;

/** Anti-lost from Discover, against the school stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntiLostJobsTest {

	/**
	 * Credentials of the user the tests log in as; the second seeded user shares PWD but is never
	 * logged in.
	 */
	static final String PHONE = "13800000015";
	static final String PWD = "pw1234";
	private SchoolServer server;
	/**
	 * uid is the logged-in user's id, and other is a second user in another region whose notices
	 * and replies the first user sees from outside.
	 */
	private String uid, other;

	@Before
	public void setUp() throws Exception {
		server = NewsJobs.start();
		uid = server.seedUser(PHONE, PWD, "王芳", "110000", "110100", "110108");
		other = server.seedUser("13800000016", PWD, "赵强", "310000", "310100", "310101");
		// Login comes after both users are seeded, so the session belongs to the first user only.
		NewsJobs.login(PHONE, PWD);
	}

	@After
	public void tearDown() {
		// the user leaves the anti-lost screens: they reset what they keep for the next opening
		for (org.robolectric.android.controller.ActivityController<AntiLostActivity> c : opened) {
			// Only controllers added in openFromDiscover are destroyed here; detail and publish
			// activities built directly in the tests are not in this list.
			c.pause().stop().destroy();
		}
		// The list is static, so without clearing it the next test would destroy activities that
		// are already destroyed.
		opened.clear();
		NewsJobs.stop(server);
	}

	/**
	 * Static, so helpers that are themselves static can register controllers; it lives across test
	 * instances until tearDown clears it.
	 */
	private static final List<org.robolectric.android.controller.ActivityController<AntiLostActivity>> opened =
			new ArrayList<org.robolectric.android.controller.ActivityController<AntiLostActivity>>();

	/** Discover's anti-lost row opens the anti-lost screen. */
	static AntiLostActivity openFromDiscover() {
		FoundFragment found = new FoundFragment();
		// A bare FragmentActivity hosts FoundFragment, so the Discover page runs without the app's
		// main screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, found).commit();
		// Idling runs the committed transaction, so found.getView() is non-null before the click
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		// The click only records a started Intent, and Robolectric does not launch it, so the
		// anti-lost activity is built from that Intent next.
		found.getView().findViewById(R.id.eight).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<AntiLostActivity> c = Robolectric
				.buildActivity(AntiLostActivity.class, next).setup();
		// Registered so tearDown pauses, stops and destroys it.
		opened.add(c);
		return c.get();
	}

	/** The fragment on the tab, once the user has swiped to it. */
	static Fragment tab(AntiLostActivity lost, int i) {
		// The pager is reached through a static field of AntiLostActivity rather than through lost
		// itself.
		AntiLostActivity.mViewPager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// so the lookup works only after idling has attached the page.
		return lost.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + i);
	}

	/** The rows of the list, headers and footers left out. */
	static int rows(ListView list) {
		// Example: one header, one footer and three items give getCount() 5, so this returns 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Every text shown under the view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Only the TextView's own visibility is checked, not its parents', so text inside a GONE
		// container is still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			// Depth-first, parent before children, so texts come out in on-screen tree order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Whether some text under the view contains the part. */
	static boolean showsText(View v, String part) {
		for (String t : texts(v)) {
			// A substring match, so a caption that holds the name among other words still counts.
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void nationalListByRegionAndAboutMeWithItsDelete() throws Exception {
		// One notice owned by the logged-in user and one by the other user, in their own regions,
		// each with an empty picture list.
		server.seedMissingChild(uid, "小军", "110000", "110100", "110108", "");
		server.seedMissingChild(other, "小红", "310000", "310100", "310101", "");
		final AntiLostActivity lost = openFromDiscover();

		// the whole country, then the region the user picks
		final View wall = lost.findViewById(R.id.pager);
		// With no region chosen yet, both notices must appear, so the first load is not limited to
		// the user's region.
		assertTrue(waitFor(() -> showsText(wall, "小军") && showsText(wall, "小红")));
		// The region picker answers with a com.GetAddress broadcast; these ids are the other
		// user's region, so afterwards only that user's notice may remain on the wall.
		Intent region = new Intent("com.GetAddress").putExtra("flag", "1").putExtra("provinceId", "310000")
				.putExtra("cityId", "310100").putExtra("areaId", "310101");
		RuntimeEnvironment.getApplication().sendBroadcast(region);
		assertTrue(waitFor(() -> showsText(wall, "小红") && !showsText(wall, "小军")));

		// about me: the user's own notice; a long press deletes it on the server
		final Fragment aboutMe = tab(lost, 2);
		final ListView mine = (ListView) aboutMe.getView().findViewById(R.id.list);
		// Only the user's own notice is listed, not the other user's.
		assertTrue(waitFor(() -> rows(mine) == 1));
		// Adapter positions include headers, so the first data row sits at the header count.
		int first = mine.getHeaderViewsCount();
		assertTrue(showsText(mine.getAdapter().getView(first, null, mine), "小军"));
		// The listener is called directly with a null view, so only position and id reach the
		// handler.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, first, first);
		// The long press shows a popup, and its btn_copy button is the one that deletes the notice
		// here.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_copy).performClick();
		assertTrue(waitFor(() -> rows(mine) == 0));
		// The server keeps only the other user's notice; index 1 of each stored row holds the
		// child's name.
		assertEquals(1, server.getMissingSafe().size());
		assertEquals("小红", server.getMissingSafe().get(0)[1]);
	}

	/** The user taps the notice's card on the national wall. */
	private AntiLostDescActivity openNotice(String childName) throws Exception {
		final AntiLostActivity lost = openFromDiscover();
		final View wall = lost.findViewById(R.id.pager);
		// Waits for the wall to load before searching, because card returns null while the child's
		// card is absent.
		assertTrue(waitFor(() -> showsText(wall, childName)));
		card(wall, childName).performClick();
		Intent next = shadowOf(lost).getNextStartedActivity();
		// Not added to opened, so tearDown does not destroy this detail activity.
		return Robolectric.buildActivity(AntiLostDescActivity.class, next).setup().get();
	}

	/** The card whose caption names the child. */
	private static View card(View v, String childName) {
		// A card is a ViewGroup with exactly two children whose second is a TextView naming the
		// child. The search is depth-first and returns the first match, or null when none is
		// found.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g.getChildCount() == 2 && g.getChildAt(1) instanceof TextView
					&& ((TextView) g.getChildAt(1)).getText().toString().contains(childName)) {
				return g;
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = card(g.getChildAt(i), childName);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Same tag lookup as tab, but the pager is found in the detail activity's own view.
	 */
	private static Fragment descTab(AntiLostDescActivity desc, int i) {
		((android.support.v4.view.ViewPager) desc.findViewById(R.id.pager)).setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return desc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	@Test
	public void detailShowsPicturesCommentsAndACommentersProfile() throws Exception {
		// The returned notice id ties the seeded reply to it; the picture list holds two names,
		// each ended by a semicolon.
		String notice = server.seedMissingChild(other, "小红", "310000", "310100", "310101", "p1.png;p2.png;");
		server.seedMissingReply(other, notice, "3", "我们在找");
		AntiLostDescActivity desc = openNotice("小红");

		// the pictures: a tap shows them large from the tapped one
		android.support.v4.view.ViewPager pics = (android.support.v4.view.ViewPager) desc.findViewById(R.id.img_pager);
		// The first picture page is tapped, and the photo screen must receive the whole picture
		// string unchanged.
		pics.getChildAt(0).performClick();
		Intent photo = shadowOf(desc).getNextStartedActivity();
		assertEquals(ClazzPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("p1.png;p2.png;", photo.getStringExtra("pics"));

		// comments: the one there, then the user's own
		Fragment comments = descTab(desc, 1);
		final ListView list = (ListView) comments.getView().findViewById(R.id.lv_comment);
		// Exactly the one seeded reply.
		assertTrue(waitFor(() -> rows(list) == 1));
		android.widget.EditText content = (android.widget.EditText) comments.getView().findViewById(R.id.et_content);
		content.setText("在公园见过");
		content.requestFocus();
		// Robolectric's activity reports only the focus a test sets
		shadowOf(desc).setCurrentFocus(content);
		comments.getView().findViewById(R.id.btn_send).performClick();
		// The user's new comment must be added to the same list, making two rows.
		assertTrue(waitFor(() -> rows(list) == 2));
		// The new comment is at the first data row, so the list is newest first and the seeded
		// reply moves to row header+1.
		assertTrue(showsText(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "在公园见过"));

		// the other commenter's avatar: not a friend, so the add-friend profile
		int row = list.getHeaderViewsCount() + 1;
		list.getAdapter().getView(row, null, list).findViewById(R.id.icon).performClick();
		Intent profile = NewsJobs.waitNext(desc);
		assertEquals(com.dradalio.xiaoxin.contact.AddFriendDetailActivity.class.getName(),
				profile.getComponent().getClassName());
	}

	/** A small real picture where the camera was told to put it. */
	static void takePicture(Intent camera) throws Exception {
		// EXTRA_OUTPUT is where the app told the camera to write. A 40x30 JPEG is written there
		// with the JDK's ImageIO, since no camera app runs under Robolectric.
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", new java.io.File(out.getPath()));
	}

	@Test
	public void clueWithAPictureIsSentAndShowsInMyClues() throws Exception {
		// The notice belongs to the other user, so the logged-in user sends a clue about it.
		server.seedMissingChild(other, "小红", "310000", "310100", "310101", "");
		final AntiLostDescActivity desc = openNotice("小红");
		final Fragment clues = descTab(desc, 2);
		View v = clues.getView();

		// a picture from the camera (the phone has its storage mounted)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The first press shows the picture grid; item 0 opens a popup whose camera entry starts
		// the camera intent.
		v.findViewById(R.id.cricle_face_btn).performClick();
		android.widget.GridView grid = (android.widget.GridView) v.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(desc).getNextStartedActivity();
		takePicture(camera);
		// The result carries null data, so the picture exists only in the file written to the
		// output Uri.
		shadowOf(desc).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		// the picture grid again: the picture is read
		v.findViewById(R.id.cricle_face_btn).performClick();
		v.findViewById(R.id.cricle_face_btn).performClick();
		// Bimp.bmp is read through the class, so this static list must hold one entry once the
		// captured picture has been read.
		assertTrue(waitFor(() -> com.dradalio.xiaoxin.util.Bimp.bmp.size() == 1));

		((android.widget.EditText) v.findViewById(R.id.et_content)).setText("在公园门口见过");
		v.findViewById(R.id.btn_send).performClick();
		// showedToast checks that a toast with exactly this text was shown.
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("发送成功!")));
		// Index 1 because the seeded notice is row 0 of the same store. The clue's picture field
		// must be one uploaded path ending in a semicolon.
		String[] clue = server.getMissingSafe().get(1);
		assertEquals("2", clue[0]);
		assertTrue(clue[3].matches("UploadServer/files/[^;]+;"));
		// The sent clue must also appear on the clues tab itself.
		assertTrue(waitFor(() -> showsText(clues.getView(), "在公园门口见过")));

		// my clues
		AntiLostActivity lost = openFromDiscover();
		final Fragment mine = tab(lost, 1);
		// getView() can be null until the fragment is attached, so the check guards it before
		// counting rows.
		assertTrue(waitFor(() -> mine.getView() != null && rows((ListView) mine.getView().findViewById(R.id.list)) == 1));
		ListView list = (ListView) mine.getView().findViewById(R.id.list);
		assertTrue(showsText(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "小红"));
	}

	@Test
	public void publishedNoticeWithAPictureShowsInTheNationalList() throws Exception {
		AntiLostActivity lost = openFromDiscover();
		// R.id.complete on the anti-lost screen opens the publish screen, captured as an Intent.
		lost.findViewById(R.id.complete).performClick();
		Intent open = shadowOf(lost).getNextStartedActivity();
		final PublishAntiLostActicity publish = Robolectric.buildActivity(PublishAntiLostActicity.class, open)
				.setup().get();
		((android.widget.EditText) publish.findViewById(R.id.et_name)).setText("小明");
		((android.widget.EditText) publish.findViewById(R.id.et_age)).setText("5");
		((android.widget.EditText) publish.findViewById(R.id.et_address)).setText("西单商场");
		((android.widget.EditText) publish.findViewById(R.id.et_content)).setText("蓝色外套");
		// Here btn_pic starts the camera directly, with no popup in between.
		publish.findViewById(R.id.btn_pic).performClick();
		Intent camera = shadowOf(publish).getNextStartedActivity();
		takePicture(camera);
		shadowOf(publish).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		publish.findViewById(R.id.complete).performClick();
		// Finishing marks that the publish request completed.
		assertTrue(waitFor(() -> publish.isFinishing()));
		// Result code 40 is the value this screen finishes with, and it is fed back to the
		// anti-lost screen below.
		assertEquals(40, shadowOf(publish).getResultCode());
		String[] notice = server.getMissingSafe().get(0);
		assertEquals("小明", notice[1]);
		assertTrue(notice[3].matches("UploadServer/files/[^;]+;"));

		// back on the anti-lost screen, the user pulls the national list down
		shadowOf(lost).receiveResult(open, 40, shadowOf(publish).getResultIntent());
		NewsJobs.pull(PictureFragment.list);
		final View wall = lost.findViewById(R.id.pager);
		assertTrue(waitFor(() -> showsText(wall, "小明")));
	}

	@Test
	public void aNoticeJustPublishedShowsOnTheNationalListOnReturn() throws Exception {
		server.seedMissingChild(other, "小红", "310000", "310100", "310101", "");
		AntiLostActivity lost = openFromDiscover();
		final View wall = lost.findViewById(R.id.pager);
		assertTrue(waitFor(() -> showsText(wall, "小红")));
		lost.findViewById(R.id.complete).performClick();
		Intent open = shadowOf(lost).getNextStartedActivity();
		// Seeded directly on the server while the publish screen would be open, so the app itself
		// never sent this notice.
		server.seedMissingChild(uid, "小明", "110000", "110100", "110108", "");
		// the publish screen reports the notice as published
		shadowOf(lost).receiveResult(open, 40, new Intent());
		assertTrue(waitFor(() -> showsText(wall, "小明")));
	}
}
