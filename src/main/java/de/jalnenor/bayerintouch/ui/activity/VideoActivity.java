/*
 * onCreate connects the video view to a MediaController and registers this activity for play,
 * pause, controller visibility and prepared events. onStart starts the SpiceManager, then either
 * requests the stream URL for the video's id or, if an earlier start already fetched it, plays
 * that URL again. The request listener stores the URL and plays it, or shows a toast and finishes.
 * The progress view stays up until the player reports it is prepared. Play and pause events go to
 * tracking with the article title.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.atinternet.tag.ATParams;
import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.data.RSSArticleVideo;
import de.jalnenor.bayerintouch.network.request.GetVideoUrlRequest;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;
import de.jalnenor.bayerintouch.ui.view.MediaController;
import de.jalnenor.bayerintouch.ui.view.ObservableVideoView;
import de.jalnenor.bayerintouch.util.Tracker;

/**
 * Plays a video of the video service: its id is resolved to a stream URL, which plays with a media
 * controller. The action bar shows and hides together with the controller. YouTube links never get
 * here; VideosAdapter opens them in the YouTube app.
 */
public class VideoActivity extends BaseActivity implements ObservableVideoView.OnPlayPauseListener, MediaController.OnAppearanceListener, MediaPlayer.OnPreparedListener {

    /**
     * The video goes into the intent as a Parcelable and the title as a plain string.
     */
    private static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private SpiceManager mSpiceManager = new SpiceManager(UncachedGoogleHttpClientSpiceService.class);

    private ObservableVideoView mVideoView;
    private View mProgressView;

    private RSSArticleVideo mVideo;
    private String mTitle;
    /**
     * This stays null until the URL request succeeds. Keeping it lets a later onStart, after
     * onStop, play again without a second request.
     */
    private String mVideoUrl;

    private ATParams mTrackingParams;

    /**
     * title is the article's title; it names the video in tracking.
     */
    public static void start(Context context, RSSArticleVideo video, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mVideo = getIntent().getParcelableExtra(EXTRA_VIDEO);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // The action bar shows the video's own title. mTitle, the article's title, is used only
        // for tracking.
        setTitle(mVideo.getTitle());

        // One params object is fetched here and reused for every play and pause event on this
        // screen.
        mTrackingParams = Tracker.getBaseParams();

        mProgressView = findViewById(R.id.video_progress);
        mVideoView = (ObservableVideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setOnAppearanceListener(this);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnPlayPauseListener(this);
        mVideoView.setOnPreparedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
        if (mVideoUrl == null) {
            // The manager is started on the line above, which execute needs. The answer arrives in
            // mVideoUrlRequestListener.
            mSpiceManager.execute(new GetVideoUrlRequest(mVideo.getId()), mVideoUrlRequestListener);
        } else {
            playVideo();
        }
    }

    @Override
    protected void onStop() {
        // Here shouldStop runs before super.onStop, while LoginActivity calls it after.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    private void playVideo() {
        // start is called right after setVideoURI, and the view begins playback once preparing
        // finishes, which is also when onPrepared hides the progress view.
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.start();
    }

    private RequestListener<String> mVideoUrlRequestListener = new RequestListener<String>() {

        @Override
        public void onRequestSuccess(String videoUrl) {
            mVideoUrl = videoUrl;
            playVideo();
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            Toast.makeText(VideoActivity.this, R.string.video_error, Toast.LENGTH_LONG).show();
            // Without a URL there is nothing to play, so the screen closes after the toast.
            finish();
        }
    };

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Nothing makes the progress view visible again, so a replay from a later onStart shows no
        // progress.
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onVideoPlay() {
        // Each play is reported together with the video and the article title that were passed to
        // start.
        Tracker.trackVideoAction(mTrackingParams, ATParams.mediaAction.Play, mVideo, mTitle);
    }

    @Override
    public void onVideoPause() {
        Tracker.trackVideoAction(mTrackingParams, ATParams.mediaAction.Pause, mVideo, mTitle);
    }

    @Override
    public void onViewShown() {
        // The action bar follows the controller: it is shown when the controller appears and
        // hidden when it disappears.
        getSupportActionBar().show();
    }

    @Override
    public void onViewHidden() {
        getSupportActionBar().hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // Home finishes this activity instead of navigating up.
            case android.R.id.home:
                finish();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }
}
