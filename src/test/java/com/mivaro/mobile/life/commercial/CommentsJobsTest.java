/*
 * Robolectric tests that walk the app from the home tab into a merchant list, then into a
 * merchant's detail and on to its comments, services and picture groups, checking what each screen
 * shows. The static helpers each tap a control, take the screen that tap started through
 * AppHost.follow, check its type and wait for its data. Because each helper returns the screen it
 * reached, tests chain them, as in comments(merchant(merchants(), HOT_POT)). The photo, choose,
 * fromAlbum and fromCamera helpers put a one-colour file on the device and hand it to an upload
 * form as the album's or the camera's activity result. Tests that send something then check the
 * toast, the LifeServer log, or the screen reopened afterwards.
 */
package com.mivaro.mobile.life.commercial;

import static com.mivaro.mobile.life.host.Screens.alert;
import static com.mivaro.mobile.life.host.Screens.detail;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.idle;
import static com.mivaro.mobile.life.host.Screens.loaded;
import static com.mivaro.mobile.life.host.Screens.rows;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static com.mivaro.mobile.life.host.Screens.xuanwuList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.AddCommercialCommentActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.AddServiceCommentActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialCommentActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialPicDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialPicGroupActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialServiceInfoActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialServiceInfoDesActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialUploadPicActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.GetServiceInfoDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LifeServer;

/** A merchant's comments, services and pictures, as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
// Native graphics would need java.io opened to the tests for BitmapFactory.decodeFile (the album's path).
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CommentsJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		// JUnit runs this after every test, including a failed one, so a test that stops halfway
		// still ends its app.
		AppHost.end();
	}

	/** Positions in the 玄武区 merchant list: one merchant to read, one the tests add to. */
	private static final int HOT_POT = 1;
	/**
	 * Every test that adds a comment or a picture uses WESTERN, and every test that only reads
	 * uses HOT_POT, so the reading tests' expected rows are not affected by what the adding tests
	 * send.
	 */
	private static final int WESTERN = 2;

	/** Scrolls the list down step by step, as a finger does, until done holds. */
	static void scrollUntil(String what, ListView list, BooleanSupplier done) {
		// The condition is checked before each step, so a list that already satisfies it is not
		// scrolled. The loop stops after 200 steps of 20 pixels, about 4000 pixels in all.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			list.scrollListBy(20);
			// The supplier is never true, so this only lets the app run for the given 20 before
			// the next step, which gives a page request time to answer.
			AppHost.idleUntil(() -> false, 20);
		}
		// The check is repeated after the loop, so running out of steps fails with the name of
		// what never appeared.
		assertTrue("no " + what, done.getAsBoolean());
	}

	/** The 玄武区 merchant list, opened from the home tab. */
	static Activity merchants() {
		return xuanwuList(home());
	}

	/** The detail of the list's merchant at that position. */
	static Activity merchant(Activity list, int position) {
		return detail(list, position).get();
	}

	/** The logged-on user's view of that merchant's detail. */
	static Activity loggedOnMerchant(int position) {
		Activity list = merchants();
		// Logging on after the list is open but before the detail opens means the detail is
		// created for a logged-on user.
		AppHost.logOn("13800000000", "test1234");
		return merchant(list, position);
	}

	/** The merchant's comments, opened from its detail, with the first page shown. */
	static ListView comments(Activity detail) {
		detail.findViewById(R.id.rlCommercialComment).performClick();
		// AppHost.follow takes the screen that the click started, and the type check catches a tap
		// that opened some other screen.
		Activity page = AppHost.follow(detail);
		assertTrue(page instanceof CommercialCommentActivity);
		ListView list = (ListView) page.findViewById(R.id.lvCommercialComment);
		// The comments arrive after the page opens, so the list is returned only once at least one
		// row has a name.
		waitFor("the comments", () -> rows(list, R.id.tvCommentName).size() > 0);
		return list;
	}

	/** The services page opened from the detail, its first tab loaded. */
	static Activity services(Activity detail) {
		detail.findViewById(R.id.rlServiceInfo).performClick();
		Activity page = AppHost.follow(detail);
		assertTrue(page instanceof CommercialServiceInfoActivity);
		// The services page is returned only once its first tab's list has a named row.
		waitFor("the services", () -> rows((ListView) page.findViewById(R.id.lvServiceMan), R.id.tvServiceInfoNam).size() > 0);
		return page;
	}

	/** The detail of the first service of the first tab. */
	static Activity service(Activity services) {
		// A click on the shadow list's first item goes through the list's item-click listener, as
		// a finger tap does.
		shadowOf((ListView) services.findViewById(R.id.lvServiceMan)).performItemClick(0);
		Activity detail = AppHost.follow(services);
		assertTrue(detail instanceof GetServiceInfoDetailActivity);
		// The detail counts as loaded once its name text is no longer empty.
		waitFor("the service", () -> text(detail, R.id.tvServiceInfoDetailName).length() > 0);
		return detail;
	}

	/** The picture groups opened by a tap on the detail's gallery. */
	static Activity pictures(Activity detail) {
		((AdapterView<?>) detail.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		// No wait follows, because the groups' pages are looked up later by group, which waits for
		// them itself.
		Activity page = AppHost.follow(detail);
		assertTrue(page instanceof CommercialPicGroupActivity);
		return page;
	}

	/** The list of the picture group page whose first picture has that description, once loaded. */
	static ListView group(Activity pictures, String first) {
		// The pager holds only some of its pages as children, and not in tab order, so every child
		// is searched on each poll.
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewPager);
		// A one-element array lets the lambda hand back the list it finds.
		ListView[] found = new ListView[1];
		waitFor("the group of " + first, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lvImageGroup);
				// An indexOf of 0 means the page's first row has that description in its first
				// cell. If several pages match, the last one searched wins.
				if (rows(list, R.id.textView1).indexOf(first) == 0) {
					found[0] = list;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A picture file of one colour, as the album or the camera leaves it on the device. */
	static File photo(String name, int color) throws IOException {
		// A 40 by 30 bitmap filled with one colour gives every pixel, including the middle one
		// that assertColour reads, that same colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Writing into the external storage directory gives the file a path that a file Uri, as
		// returned by the album, can point to.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the colour read back after decoding matches the one written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the upload row's picture, then "change" and the source button of the dialogs that open. */
	static Intent choose(Activity form, int position, int source) {
		ListView items = (ListView) form.findViewById(R.id.lvUploadItem);
		// getView with a null old view builds a fresh row from the adapter. Its click still
		// reaches the form, through the listeners the adapter sets on that row.
		items.getAdapter().getView(position, null, items).findViewById(R.id.ivUploadPic).performClick();
		// Each idle lets the dialog that the click opened show before ShadowDialog.getLatestDialog
		// is read.
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnChangePic).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		idle();
		// The source button leaves the form waiting for an answer. The intent it started is
		// returned so that the caller can send a result back to it.
		return AppHost.started(form);
	}

	/** Picks the file from the album for the upload row at that position. */
	static void fromAlbum(Activity form, int position, File file) {
		Intent album = choose(form, position, R.id.btnFromAlbum);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album's answer is a file Uri in the result's data, delivered to the form as its
		// activity result.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Takes the file as the camera's photo for the upload row at that position. */
	static void fromCamera(Activity form, int position, File file) {
		Intent camera = choose(form, position, R.id.btnFromCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names the Uri where the photo should go, and that is where the form
		// will read it from.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Registering a stream supplier makes the content resolver return the file's bytes for
		// that Uri, as if the camera had written them there.
		shadowOf(form.getContentResolver()).registerInputStreamSupplier(output, () -> {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// The supplier cannot throw a checked exception, so a missing file is wrapped in
				// an unchecked one.
				throw new UncheckedIOException(e);
			}
		});
		// The camera's result carries no data, because the photo is found at the output Uri.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Chooses the picture category of the upload row, in the dialog its button opens. */
	static void category(Activity form, int position, int category) {
		ListView items = (ListView) form.findViewById(R.id.lvUploadItem);
		items.getAdapter().getView(position, null, items).findViewById(R.id.btnSelectedCate).performClick();
		idle();
		// The category is picked by its position in the dialog's list. For example, position 1
		// shows 菜品 in the first comment test.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectCategory)).performItemClick(category);
		idle();
	}

	/** The upload row as it is shown now. */
	static View item(Activity form, int position) {
		ListView items = (ListView) form.findViewById(R.id.lvUploadItem);
		// The row is rebuilt on each call, so it always reflects the adapter's current state, and
		// callers must call this again after every change.
		return items.getAdapter().getView(position, null, items);
	}

	/** Checks the radio button at that index of the group (of the form or of an upload row). */
	static void rate(View root, int groupId, int index) {
		((RadioGroup) root.findViewById(groupId)).getChildAt(index).performClick();
		// idle lets the form react to the check, for example by recomputing the overall rating,
		// before the caller reads the result.
		idle();
	}

	/** The picture of the image view, once loaded, is of about that colour. */
	static void assertColour(View image, int color) {
		// The picture loads after the row is built, so the method waits for loaded before it reads
		// the drawable.
		waitFor("the picture", () -> loaded(image));
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		// Only the middle pixel is read, and each channel may differ by up to 8. For red (200, 30,
		// 30), any red value from 192 to 208 passes.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		assertEquals(Color.red(color), Color.red(pixel), 8);
		assertEquals(Color.green(color), Color.green(pixel), 8);
		assertEquals(Color.blue(color), Color.blue(pixel), 8);
	}

	@Test
	public void merchantCommentsPageByPageWithStarsCostExpandableTextAndPictures() {
		ListView list = comments(merchant(merchants(), HOT_POT));
		assertEquals("[火锅达人, 吃货小王, 南京小吃货, 阿杰, 小鱼]", rows(list, R.id.tvCommentName).toString());
		// The first page holds five comments, and scrolling must make the list fetch a second page
		// that brings a sixth.
		scrollUntil("the second page", list, () -> rows(list, R.id.tvCommentName).size() == 6);
		assertEquals("老南京", rows(list, R.id.tvCommentName).get(5));

		// The first comment shows the cost line, five stars and a strip of two pictures.
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("人均 ¥100.00", text(top, R.id.tvCommentPrice));
		assertEquals(5f, ((RatingBar) top.findViewById(R.id.ratingBarComment1)).getRating(), 0);
		ViewGroup strip = (ViewGroup) top.findViewById(R.id.reviewLayout);
		assertEquals(View.VISIBLE, top.findViewById(R.id.reviewScrollView).getVisibility());
		assertEquals(2, strip.getChildCount());
		waitFor("the comment's pictures", () -> loaded(strip.getChildAt(0).findViewById(R.id.ivCommercialComment))
				&& loaded(strip.getChildAt(1).findViewById(R.id.ivCommercialComment)));

		View longer = list.getAdapter().getView(1, null, list);
		TextView content = (TextView) longer.findViewById(R.id.tvCommentDeTop);
		// The second comment's text is long enough to show the expand control, so it starts
		// limited to two lines.
		assertEquals(View.VISIBLE, longer.findViewById(R.id.commercial_comment_content_deploy).getVisibility());
		assertEquals(2, content.getMaxLines());
		// The first click on the row expands the text to more than two lines, and the second click
		// collapses it again.
		longer.findViewById(R.id.rlCommercialCommentShow).performClick();
		// Full-width commas show half-width; the whole text shows, to its last character.
		assertEquals("周末晚上去的,排队等了将近一个小时才有位子,不过锅底确实很香,毛肚和鸭肠都很新鲜,服务员态度也好,下次还来",
				content.getText().toString());
		assertTrue(content.getMaxLines() > 2);
		longer.findViewById(R.id.rlCommercialCommentShow).performClick();
		assertEquals(2, content.getMaxLines());
		// The third comment is short, so its expand control is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list)
				.findViewById(R.id.commercial_comment_content_deploy).getVisibility());
	}

	@Test
	public void addAMerchantCommentWithRatingsCostTextAndAPictureFromTheAlbum() throws Exception {
		Activity merchants = merchants();
		AppHost.logOn("13800000000", "test1234");
		Activity detail = merchant(merchants, WESTERN);
		detail.findViewById(R.id.btnAddComment).performClick();
		Activity form = AppHost.follow(detail);
		assertTrue(form instanceof AddCommercialCommentActivity);
		assertEquals("[口味, 环境, 服务, 性价比]", Arrays.asList(text(form, R.id.tv1), text(form, R.id.tv2),
				text(form, R.id.tv3), text(form, R.id.tv4)).toString());
		// Judging from the later mean check, the button at index i gives i + 1 stars, so these
		// four give 5, 5, 4 and 4. Their mean, 18 / 4, is the 4.5 checked next.
		rate(form.getWindow().getDecorView(), R.id.rg_cmt1, 4);
		rate(form.getWindow().getDecorView(), R.id.rg_cmt2, 4);
		rate(form.getWindow().getDecorView(), R.id.rg_cmt3, 3);
		rate(form.getWindow().getDecorView(), R.id.rg_cmt4, 3);
		assertEquals(4.5f, ((RatingBar) form.findViewById(R.id.rb_sumnum)).getRating(), 0);
		((EditText) form.findViewById(R.id.et_avgprice)).setText("149.6");
		((EditText) form.findViewById(R.id.et_comment)).setText("牛排火候正好，适合约会。");

		int red = Color.rgb(200, 30, 30);
		fromAlbum(form, 0, photo("steak.png", red));
		// Once the album result is handled, the row's picture view shows the file as a bitmap
		// background.
		assertTrue("the row shows the picture", item(form, 0).findViewById(R.id.ivUploadPic).getBackground() instanceof BitmapDrawable);
		category(form, 0, 1);
		assertEquals("菜品", text(item(form, 0), R.id.btnSelectedCate));
		// Index 3 gives this picture a rating of 4, which is the "(4)" in the server log line
		// checked below.
		rate(item(form, 0), R.id.rg_img_cmt, 3);
		((EditText) item(form, 0).findViewById(R.id.etInputDesc)).setText("惠灵顿");
		form.findViewById(R.id.btn_filter_right).performClick();
		waitFor("the comment sent", form::isFinishing);
		assertEquals("上传评论成功", ShadowToast.getTextOfLatestToast());
		// The log line must name the category, the picture's rating and the description typed into
		// the row.
		assertTrue(LifeServer.log().stream().anyMatch(l -> l.matches("  picture .* in 菜品 \\(4\\): 惠灵顿")));

		// Back on the list, the merchant's detail now has a comment to open.
		ListView list = comments(merchant(merchants, WESTERN));
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("测试会员", text(mine, R.id.tvCommentName));
		// The cost typed as 149.6 comes back shown as 150.00.
		assertEquals("人均 ¥150.00", text(mine, R.id.tvCommentPrice));
		// The full-width comma and full stop that were typed come back half-width.
		assertEquals("牛排火候正好,适合约会.", text(mine, R.id.tvCommentDeTop));
		// The overall rating of 4.5 shows as five stars in the comment list.
		assertEquals(5f, ((RatingBar) mine.findViewById(R.id.ratingBarComment1)).getRating(), 0);
		assertColour(((ViewGroup) mine.findViewById(R.id.reviewLayout)).getChildAt(0).findViewById(R.id.ivCommercialComment), red);
	}

	@Test
	public void serviceTabsPerCategory() {
		Activity page = services(merchant(merchants(), HOT_POT));
		assertEquals("服务信息", text(page, R.id.title));
		assertEquals("锅底", text(page, R.id.tvServiceInfo0));
		assertEquals("涮菜", text(page, R.id.tvServiceInfo1));
		ListView first = (ListView) page.findViewById(R.id.lvServiceMan);
		assertEquals("[牛油锅底, 鸳鸯锅底]", rows(first, R.id.tvServiceInfoNam).toString());
		assertEquals("[¥48.00, ¥58.00]", rows(first, R.id.tvServiceInfoPrice).toString());
		page.findViewById(R.id.tvServiceInfo1).performClick();
		// Tapping the second tab label moves the pager to page 1. The second tab has its own list,
		// which loads separately.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.vServicePager)).getCurrentItem());
		ListView second = (ListView) page.findViewById(R.id.lvServiceMovie);
		waitFor("the second tab", () -> rows(second, R.id.tvServiceInfoNam).size() == 1);
		assertEquals("[鲜毛肚]", rows(second, R.id.tvServiceInfoNam).toString());
		shadowOf(second).performItemClick(0);
		// Tapping a service passes its id to the next screen in the serviceInfoId extra.
		assertEquals("1100221", AppHost.started(page).getStringExtra("serviceInfoId"));
	}

	@Test
	public void serviceDetailWithItsCommentsAndDescription() throws Exception {
		Activity detail = service(services(merchant(merchants(), HOT_POT)));
		assertEquals("牛油锅底", text(detail, R.id.tvServiceInfoDetailName));
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rbServiceInfoTotal)).getRating(), 0);
		waitFor("its picture", () -> loaded(detail.findViewById(R.id.ivServiceInfoDetail)));
		ListView comments = (ListView) detail.findViewById(R.id.lvServiceInfoDetail1);
		assertEquals("[吃货小王, 阿杰]", rows(comments, R.id.tvUserNickName).toString());
		View longer = comments.getAdapter().getView(0, null, comments);
		assertEquals(5f, ((RatingBar) longer.findViewById(R.id.rbServiceInfoDetail)).getRating(), 0);
		assertEquals("2024-05-20 21:30:00", text(longer, R.id.tvServiceInfoDttm));
		assertEquals(View.VISIBLE, longer.findViewById(R.id.commercial_service_info_deploy).getVisibility());
		// As in the merchant comments, a tap on the row expands a long text to its last character.
		longer.findViewById(R.id.rlServiceInfoDetail).performClick();
		assertEquals("牛油锅底越煮越香,辣度刚好,配上现炒的底料和新鲜的毛肚鸭肠,一桌人都吃得很满意,还会再来的",
				text(longer, R.id.tvServiceInfoDeTop));

		// The review button swaps the comment list for the description web view.
		detail.findViewById(R.id.serviceReviewBtn1).performClick();
		WebView description = (WebView) detail.findViewById(R.id.wvServiceDes1);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals(View.GONE, comments.getVisibility());
		String url = shadowOf(description).getLastLoadedUrl();
		assertEquals("http://life.shop.example/lifesquare-mobile/serviceInfo/getServiceInfoDesc.json?serviceInfoId=1100211", url);

		// The description page on its own, started by its intent.
		Activity page = Robolectric.buildActivity(CommercialServiceInfoDesActivity.class,
				new Intent().putExtra("serviceInfoId", "1100211")).setup().get();
		assertEquals("服务介绍", text(page, R.id.title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wvServiceDes)).getLastLoadedUrl());
	}

	@Test
	public void addAServiceCommentWithAPhotoFromTheCamera() throws Exception {
		Activity services = services(loggedOnMerchant(WESTERN));
		Activity detail = service(services);
		detail.findViewById(R.id.btn_add_serviceinfo_detail_comment).performClick();
		Activity form = AppHost.follow(detail);
		assertTrue(form instanceof AddServiceCommentActivity);
		((RatingBar) form.findViewById(R.id.rb_sumnum)).setRating(4);
		((EditText) form.findViewById(R.id.et_comment)).setText("外酥里嫩，值得一试。");
		fromCamera(form, 0, photo("camera.png", Color.rgb(30, 160, 40)));
		form.findViewById(R.id.btn_filter_right).performClick();
		waitFor("the comment sent", form::isFinishing);
		assertEquals("上传点评成功！", ShadowToast.getTextOfLatestToast());

		// Calling service again opens a new detail from the same services page, and it shows the
		// comment just sent.
		ListView comments = (ListView) service(services).findViewById(R.id.lvServiceInfoDetail1);
		assertEquals("[测试会员]", rows(comments, R.id.tvUserNickName).toString());
		View mine = comments.getAdapter().getView(0, null, comments);
		// Only the comma turns half-width on screen, and the full stop stays as typed.
		assertEquals("外酥里嫩,值得一试。", text(mine, R.id.tvServiceInfoDeTop));
		assertEquals(4f, ((RatingBar) mine.findViewById(R.id.rbServiceInfoDetail)).getRating(), 0);
		// The server log holds the text as typed, with full-width punctuation, so the half-width
		// form appears only on the screen.
		assertTrue(LifeServer.log().stream().anyMatch(l -> l.matches("  service comment \\d+ on 1100311 by user 100001 with 1 pictures: 外酥里嫩，值得一试。")));
	}

	@Test
	public void pictureGroupsTwoPerRowPageByPage() {
		Activity page = pictures(merchant(merchants(), HOT_POT));
		assertEquals("商铺图集", text(page, R.id.title));
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tab_layout);
		assertEquals("环境", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("菜品", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Each group row holds two pictures, and the first page, with 大厅 first, is the 环境 tab's.
		ListView hall = group(page, "大厅");
		View row = hall.getAdapter().getView(0, null, hall);
		assertEquals("卡座", text(row, R.id.textView2));
		// Both cells load their own picture from the picture host.
		waitFor("both pictures", () -> loaded(row.findViewById(R.id.imageView1)) && loaded(row.findViewById(R.id.imageView2)));

		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
		ListView dishes = group(page, "牛油锅底");
		// The 菜品 group shows six rows at first, and scrolling brings a seventh from a second page.
		assertEquals(6, rows(dishes, R.id.textView1).size());
		scrollUntil("the second page", dishes, () -> rows(dishes, R.id.textView1).size() == 7);
		View last = dishes.getAdapter().getView(6, null, dishes);
		assertEquals("宽粉", text(last, R.id.textView1));
		// The seventh row has a first cell only, and its second cell is INVISIBLE.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.layout02).getVisibility());
	}

	@Test
	public void pictureDetailAndDownload() throws Exception {
		// With storage reported as mounted, the download can write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity groups = pictures(merchant(merchants(), HOT_POT));
		ListView hall = group(groups, "大厅");
		// The click is on the row's second cell, so the detail opened is that of 卡座, not 大厅.
		hall.getAdapter().getView(0, null, hall).findViewById(R.id.layout02).performClick();
		Activity page = AppHost.follow(groups);
		assertTrue(page instanceof CommercialPicDetailActivity);
		assertEquals("环境", text(page, R.id.title));
		assertEquals("卡座", text(page, R.id.et_img_desc));
		waitFor("the picture", () -> loaded(page.findViewById(R.id.iv_pic_detail)));
		page.findViewById(R.id.btn_filter_right_download).performClick();
		waitFor("the download", () -> "下载图片成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved file is named 2.png and placed in the external storage directory.
		File saved = new File(Environment.getExternalStorageDirectory(), "2.png");
		assertTrue(saved.length() > 0);
		// After saving, a media scanner broadcast names the saved file, so the picture can be
		// found by other apps.
		Intent scan = shadowOf(page.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertTrue(scan.getDataString().endsWith(saved.getPath()));
	}

	@Test
	public void uploadAPictureToAGroupThenItShows() throws Exception {
		Activity detail = loggedOnMerchant(WESTERN);
		Activity groups = pictures(detail);
		// The plus button on the groups page opens the upload form for this merchant.
		groups.findViewById(R.id.btn_filter_right_plus).performClick();
		Activity form = AppHost.follow(groups);
		assertTrue(form instanceof CommercialUploadPicActivity);
		int blue = Color.rgb(40, 60, 210);
		fromAlbum(form, 0, photo("terrace.png", blue));
		// Category index 0 puts the picture in the group that also holds 窗边座位, where it shows as
		// the second cell of that group's first row.
		category(form, 0, 0);
		((EditText) item(form, 0).findViewById(R.id.etInputDesc)).setText("露台");
		form.findViewById(R.id.btn_filter_right).performClick();
		waitFor("the picture sent", form::isFinishing);
		assertEquals("上传图片成功！", ShadowToast.getTextOfLatestToast());

		// Opening the pictures again from the same detail reloads the groups, which now include
		// the upload.
		ListView terrace = group(pictures(detail), "窗边座位");
		View row = terrace.getAdapter().getView(0, null, terrace);
		assertEquals("露台", text(row, R.id.textView2));
		assertColour(row.findViewById(R.id.imageView2), blue);
	}

	@Test
	public void theCommentFormsChecks() throws Exception {
		Activity detail = loggedOnMerchant(WESTERN);
		detail.findViewById(R.id.btnAddComment02).performClick();
		Activity form = AppHost.follow(detail);
		View send = form.findViewById(R.id.btn_filter_right);
		EditText cost = (EditText) form.findViewById(R.id.et_avgprice);
		EditText comment = (EditText) form.findViewById(R.id.et_comment);

		// Sending needs both the average cost and the text.
		assertFalse(send.isEnabled());
		cost.setText("80");
		assertFalse(send.isEnabled());
		comment.setText("好");
		assertTrue(send.isEnabled());
		cost.setText("");
		assertFalse(send.isEnabled());
		cost.setText("80");

		// The overall rating is the mean of the four (each starts at 1).
		rate(form.getWindow().getDecorView(), R.id.rg_cmt1, 2);
		// With index 2 giving 3 stars and the other three left at 1, the mean is (3 + 1 + 1 + 1) /
		// 4 = 1.5.
		assertEquals(1.5f, ((RatingBar) form.findViewById(R.id.rb_sumnum)).getRating(), 0);

		// Every picture row needs a picture, a description of at most 50, a category and a rating.
		String sent = "POST life.shop.example/lifesquare-mobile/store/addComment.json";
		// The POST lines in the log are counted before the refused sends, so the final check can
		// show that none of them reached the server.
		int before = Collections.frequency(LifeServer.log(), sent);
		send.performClick();
		// The picture checks come in a fixed order: first the picture, then the description
		// length, then the category, then the rating. Each refusal is a different message.
		assertEquals("上传图片项 1 缺少图片！", alert());
		fromAlbum(form, 0, photo("check.png", Color.GRAY));
		((EditText) item(form, 0).findViewById(R.id.etInputDesc)).setText("很".repeat(51));
		send.performClick();
		assertEquals("图片描述必须50字之内!", ShadowToast.getTextOfLatestToast());
		((EditText) item(form, 0).findViewById(R.id.etInputDesc)).setText("");
		send.performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		category(form, 0, 0);
		send.performClick();
		assertEquals("请添加图片评分", ShadowToast.getTextOfLatestToast());
		// Once the picture row passes, the comment text's own 50-character limit is the next check
		// to refuse.
		rate(item(form, 0), R.id.rg_img_cmt, 0);

		// The text holds 1 to 50 characters.
		comment.setText("好".repeat(51));
		send.performClick();
		assertEquals("评价内容不能超过50字!", ShadowToast.getTextOfLatestToast());

		// At most five picture rows.
		View more = form.findViewById(R.id.btnContinueUpload);
		// The form starts with one picture row, so four taps make five. At five rows the more
		// button is hidden.
		for (int i = 1; i < 5; i++) {
			more.performClick();
		}
		assertEquals(5, ((ListView) form.findViewById(R.id.lvUploadItem)).getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
		// Every send in this test was refused by the form itself, so the count of addComment posts
		// is unchanged.
		assertEquals("nothing was sent", before, Collections.frequency(LifeServer.log(), sent));
	}
}
