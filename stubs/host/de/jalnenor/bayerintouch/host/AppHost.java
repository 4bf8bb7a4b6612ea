package de.jalnenor.bayerintouch.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;

import de.jalnenor.bayerintouch.data.NavigationItem.DESTINATION;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;
import de.jalnenor.bayerintouch.ui.activity.BaseDrawerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric, standing in for the device: it binds
 * RoboSpice's service, launches the launcher activity through the manifest, starts the activities
 * the app asks for, pumps the main looper, takes a user's steps and prints the screen as text.
 */
public class AppHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> mStopped = new HashSet<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();
    /** RoboSpice requests added and not yet processed; settle() waits for them. */
    private final Set<CachedSpiceRequest<?>> mRequests = new HashSet<>();
    private int mToastsSeen;

    public AppHost() {
        // A new process starts at News; Robolectric keeps the app's static fields between tests.
        ReflectionHelpers.setStaticField(BaseDrawerActivity.class, "mCurrentNavigationPlace", DESTINATION.NEWS);
        // A user who taps is in touch mode: lists then mark no row as keyboard-selected.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        UncachedGoogleHttpClientSpiceService service = Robolectric.setupService(UncachedGoogleHttpClientSpiceService.class);
        ComponentName name = new ComponentName(mApp, UncachedGoogleHttpClientSpiceService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        service.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                mRequests.add(request);
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                mRequests.remove(request);
            }
        });
        // The device's media player plays any stream the app sets, for as long as its playlist says.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                streamLength(ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    /** The length in milliseconds of an HLS stream: the sum of its playlist's segments. */
    private static int streamLength(String url) {
        int length = 0;
        try (InputStream in = new URL(url).openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    length += Math.round(Float.parseFloat(line.substring("#EXTINF:".length(), line.indexOf(','))) * 1000);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return length;
    }

    /** Launches the manifest's launcher activity, as the device's launcher does. */
    public Activity start() {
        launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        settle();
        return current();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Intents the app sent outside itself (browser, phone, mail, YouTube). */
    public List<Intent> outsideIntents() {
        return mOutsideIntents;
    }

    private void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(mApp.getPackageName())) {
            mOutsideIntents.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                end(mStack.pop());
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && contains(type)) {
            // A standard activity under CLEAR_TOP is finished with all above it and made anew.
            ActivityController<? extends Activity> top;
            do {
                top = mStack.pop();
                end(top);
            } while (top.get().getClass() != type);
            mStack.push(Robolectric.buildActivity(type, intent).setup());
            return;
        }
        if (!mStack.isEmpty()) {
            mStack.peek().pause().saveInstanceState(new Bundle()).stop();
            mStopped.add(mStack.peek());
        }
        mStack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void end(ActivityController<? extends Activity> controller) {
        if (!mStopped.remove(controller)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    private boolean contains(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : mStack) {
            if (controller.get().getClass() == type) {
                return true;
            }
        }
        return false;
    }

    /** Starts what the app asked to start and ends what it finished. */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            launch(next);
        }
        boolean topFinished = false;
        for (Iterator<ActivityController<? extends Activity>> it = mStack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                topFinished |= controller == mStack.peek();
                it.remove();
                end(controller);
            }
        }
        if (topFinished && !mStack.isEmpty()) {
            mStopped.remove(mStack.peek());
            mStack.peek().restart().resume().visible();
        }
    }

    /**
     * Runs the main looper, with time going on, until no request is pending and the screen has
     * stayed the same a while.
     */
    public void settle() {
        String last = null;
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            pump();
            String now = screen(false);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (mRequests.isEmpty() && System.currentTimeMillis() - stableSince > 1500) {
                return;
            }
        }
    }

    /** Pumps until the screen shows the text; false if it does not within the time. */
    public boolean waitForText(String text) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            pump();
            if (screen(false).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        drawFrame();
        followActivities();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Draws the shown windows as a device's frame would: Robolectric's windows have no surface and
     * never draw, so views animated through computeScroll() (DrawerLayout's open and close) would
     * never settle.
     */
    private void drawFrame() {
        for (View root : roots()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /**
     * Takes one user step: "type:ID=TEXT", "tap:ID-or-TEXT", "longtap:ID-or-TEXT",
     * "touch:ID-or-TEXT" (a finger tap), "drag:ID-or-TEXT=DY" (a finger drag down by DY px),
     * "swipe:ID-or-TEXT=DX" (a finger drag right by DX px), "scroll:ID=Y", "drawer" (opens the
     * side drawer), "menu:ID" (an action bar item), "key:NAME" (a key such as MEDIA_PAUSE),
     * "back", "restart" (ends every activity and launches the app again), "link:TEXT" (taps the
     * link with that text in a text or a web view), "network:off" / "network:on" (takes the
     * device's networks down, brings the active one back).
     */
    public void step(String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : null;
        String target = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        switch (verb) {
            case "type":
                ((EditText) find(target)).setText(value);
                break;
            case "tap":
                tap(find(target), false);
                break;
            case "longtap":
                tap(find(target), true);
                break;
            case "touch":
                drag(find(target), 0, 0);
                break;
            case "drag":
                drag(find(target), 0, Integer.parseInt(value));
                break;
            case "swipe":
                drag(find(target), Integer.parseInt(value), 0);
                break;
            case "scroll":
                find(target).scrollTo(0, Integer.parseInt(value));
                break;
            case "drawer":
                ((DrawerLayout) find("drawer_layout")).openDrawer(Gravity.START);
                break;
            case "menu":
                // "home" is the platform's up button, not appcompat's id of that name.
                current().onOptionsItemSelected(new RoboMenuItem("home".equals(target) ? android.R.id.home : idOf(target)));
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "back":
                current().onBackPressed();
                break;
            case "restart":
                stop();
                start();
                break;
            case "link":
                tapLink(target);
                break;
            case "network":
                ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
                    shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
                }
                if (arg.equals("on")) {
                    shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    private void tap(View view, boolean longTap) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            // A row that takes clicks itself gets the tap, as on a device, before its list.
            if (longTap ? child.isLongClickable() : child.isClickable()) {
                if (longTap) {
                    child.performLongClick();
                } else {
                    child.performClick();
                }
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                long id = list.getItemIdAtPosition(position);
                if (longTap) {
                    list.getOnItemLongClickListener().onItemLongClick(list, child, position, id);
                } else {
                    list.performItemClick(child, position, id);
                }
                return;
            }
        }
        throw new IllegalStateException("nothing to tap at " + describe(view));
    }

    private void drag(View view, int dx, int dy) {
        // A tap or a sideways swipe lands in the middle of the view's shown part; a pull down
        // starts near its top.
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = dy == 0 ? shown.exactCenterY() : shown.top + Math.min(shown.height() / 2f, 20);
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    /**
     * A finger tap on the middle of a text view's link, or, as web views draw nothing here, what a
     * web view does on a tap of a link in its page: ask its client, else load the URL.
     */
    private void tapLink(String text) {
        for (View view : shownViews()) {
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
                WebView web = (WebView) view;
                Matcher anchor = ANCHOR.matcher(shadowOf(web).getLastLoadData().data);
                while (anchor.find()) {
                    if (anchor.group(2).replaceAll("<[^>]*>", "").equals(text)) {
                        WebViewClient client = shadowOf(web).getWebViewClient();
                        if (client == null || !client.shouldOverrideUrlLoading(web, anchor.group(1))) {
                            web.loadUrl(anchor.group(1));
                        }
                        return;
                    }
                }
            } else if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                TextView textView = (TextView) view;
                Spanned spanned = (Spanned) textView.getText();
                for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                    int start = spanned.getSpanStart(span);
                    if (text.contentEquals(spanned.subSequence(start, spanned.getSpanEnd(span)))) {
                        Layout layout = textView.getLayout();
                        int line = layout.getLineForOffset(start);
                        int end = Math.min(spanned.getSpanEnd(span), layout.getLineVisibleEnd(line));
                        float x = textView.getTotalPaddingLeft() - textView.getScrollX() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(end)) / 2;
                        float y = textView.getTotalPaddingTop() - textView.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
                        long down = SystemClock.uptimeMillis();
                        textView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                        textView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no link '" + text + "' on the screen:\n" + screen(false));
    }

    private int idOf(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        return id != 0 ? id : mApp.getResources().getIdentifier(name, "id", "android");
    }

    /** The shown view with this id name, or else with this text. */
    public View find(String idOrText) {
        List<View> views = shownViews();
        int id = idOf(idOrText);
        for (View view : views) {
            if (id != 0 && view.getId() == id) {
                return view;
            }
        }
        for (View view : views) {
            if (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText())
                    || view instanceof ImageView && idOrText.contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view '" + idOrText + "' on the screen:\n" + screen(false));
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        } else if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private List<View> shownViews() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    /** The views a user sees: shown, not in a closed drawer nor under an open one, not on a pager's other pages. */
    private void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A drawer is seen only when open; then it covers the content, so only it takes taps.
                if (group instanceof DrawerLayout && (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0
                        ? !((DrawerLayout) group).isDrawerOpen(child)
                        : ((DrawerLayout) group).isDrawerOpen(Gravity.START) || ((DrawerLayout) group).isDrawerOpen(Gravity.END))) {
                    continue;
                }
                if (group instanceof ViewPager && child.getLeft() != group.getScrollX()
                        && !(child.getLayoutParams() instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor)) {
                    continue;
                }
                collect(child, views);
            }
        }
    }

    /** The screen as text: the activity, each visible text and image with its id, what is checked. */
    public String screen() {
        return screen(true);
    }

    private String screen(boolean reportEvents) {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append(" ==\n");
        for (View view : shownViews()) {
            String line = describe(view);
            if (line != null) {
                out.append(line).append('\n');
            }
        }
        if (reportEvents) {
            List<android.widget.Toast> toasts = shadowOf(mApp).getShownToasts();
            for (int i = mToastsSeen; i < toasts.size(); i++) {
                out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text")).append('\n');
            }
            mToastsSeen = toasts.size();
            for (Intent intent : mOutsideIntents) {
                out.append("-> outside: ").append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
            }
            mOutsideIntents.clear();
        }
        return out.toString();
    }

    private String describe(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String checked = view instanceof Checkable && ((Checkable) view).isChecked() ? "(checked) " : "";
        if (view.isActivated() || view.isSelected()) {
            checked += "(selected) ";
        }
        if (view instanceof EditText) {
            return id + "edit \"" + ((EditText) view).getText() + "\"";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return id + checked + ((TextView) view).getText().toString().replace('\n', ' ');
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            // The page's text without its style sheet, and the text size the app set.
            String html = shadowOf((WebView) view).getLastLoadData().data.replaceAll("(?s)<style>.*?</style>", "");
            return id + "web " + ((WebView) view).getSettings().getDefaultFontSize() + "px: "
                    + Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && id.isEmpty() && view.getParent() instanceof ViewPager
                && ((View) view.getParent()).getId() != View.NO_ID) {
            // A pager's page that is a bare image is named by the pager.
            id = "[" + view.getResources().getResourceEntryName(((View) view.getParent()).getId()) + "] ";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getContentDescription() != null) {
            return id + checked + "image \"" + view.getContentDescription() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty()) {
            return id + checked + "image";
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return id + "web: " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (!checked.isEmpty() && !id.isEmpty()) {
            return id + checked;
        }
        return null;
    }

    /** Ends every activity. */
    public void stop() {
        while (!mStack.isEmpty()) {
            end(mStack.pop());
        }
    }
}
