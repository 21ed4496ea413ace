/*
 * Runs a single MediaPlayer for remote clients and shows a draggable floating button over other
 * apps that toggles play and pause and spins while playing. Clients register ClientCallback
 * objects that are told of start, pause, stop and completion. Separately it keeps a path-keyed
 * cache of RichTextImage entries and uploads local files through FollowApi, with results returned
 * to the main-thread handler. A PollThread checks every two seconds until every entry is ready.
 * Each image's local path in playUrl is then replaced by its uploaded URL and the RefreshCallback
 * is told to refresh.
 */
package com.garretix;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretix.service.FollowApi;
import com.garretix.tools.AppConfig;
import com.garretix.tools.AppConfig2;
import com.garretix.tools.CacheUtils;
import com.garretix.tools.ClickUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BendiService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer player;
    /**
     * Registered clients; every access locks on the set because binder calls arrive on different
     * threads.
     */
    private HashSet<ClientCallback> clients;
    private WindowManager windowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    private LinearLayout menuView;
    private ImageView menuButton;
    private Animation rotateAnimation;
    /**
     * Countdown that hides the floating menu some time after playback is paused; null when none is
     * running.
     */
    private HideTimer menuTimer;
    /**
     * Set by touch moves through isTap and reset on each ACTION_DOWN; once true it stays true for
     * the rest of that gesture.
     */
    private boolean dragging;
    /**
     * Created unstarted in initState and replaced with a fresh thread whenever polling restarts.
     */
    private Thread pollThread;
    /**
     * Playback URL set by the client; allImagesReady rewrites it, replacing cached image paths
     * with their uploaded URLs.
     */
    private String playUrl;
    private RefreshCallback callback;
    private List<RichTextImage> richTextImages;
    /**
     * Images keyed by file path, so adding a second image with the same path replaces the first; a
     * ConcurrentHashMap because binder threads, the handler and PollThread all read or write it.
     */
    private Map<String, RichTextImage> imageCache;
    private RichTextImage currentImage;

    @Override
    public void onCreate() {
        super.onCreate();
        clients = new HashSet<>();
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.music_rotate_anim);
        // A linear interpolator keeps the rotation speed constant instead of easing in and out.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        initState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clients.clear();
        // If no player was ever prepared or it was stopped, player is null and the resulting
        // exception is caught here so the rest of teardown still runs.
        try{
        	player.release();
        	player = null;
        }catch(Exception e){
        	e.printStackTrace();
        }
        hideMenu();
        if (menuTimer != null) {
            menuTimer.cancel();
            menuTimer = null;
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }
        callback = null;
        // Clearing the flag ends the loop, and the interrupt wakes the thread from its sleep so it
        // sees the flag without waiting up to two seconds.
        if(pollThread != null){
        	polling = false;
        	pollThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Hides the overlay when a client unbinds so the floating button does not outlive the
        // connection.
        hideMenu();
        return super.onUnbind(intent);
    }

    public PlayerCallback.Stub binder = new PlayerCallback.Stub() {

        @Override
        public void registerClient(ClientCallback clientCallback) throws RemoteException {
            // Null callbacks are ignored; the set keeps a given callback object only once.
            if (clientCallback != null) {
                synchronized (clients) { clients.add(clientCallback); }
            }
        }

        @Override
        public void unregisterClient(ClientCallback clientCallback) throws RemoteException {
            if (clientCallback != null) {
                synchronized (clients) { clients.remove(clientCallback); }
            }
        }

        @Override
        public void prepare(final String path) throws RemoteException {
            // The menu is shown before loading starts. Preparation runs on a new thread because
            // MediaPlayer.prepare blocks until the source is ready, and onPrepared then starts
            // playback.
            showMenu();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The first call creates and wires the player; later calls reset the
                        // existing one, returning it to the idle state that setDataSource
                        // requires.
                        if (player == null) {
                            player = new MediaPlayer();
                            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            player.setOnBufferingUpdateListener(BendiService.this);
                            player.setOnPreparedListener(BendiService.this);
                            player.setOnCompletionListener(BendiService.this);
                            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    // Returning false after the reset makes MediaPlayer call the
                                    // completion listener, so an error hides the menu and reports
                                    // completion to clients.
                                    player.reset();
                                    return false;
                                }
                            });
                        } else {
                            player.reset();
                        }
                        player.setDataSource(path);
                        player.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void start() {
            if (player != null) {
                player.start();
                startMenuAnimation();
                notifyPlaying();
            }
        }

        @Override
        public void pause() {
            if (player != null && player.isPlaying()) {
                player.pause();
                stopMenuAnimation();
                notifyPaused();
            }
        }

        @Override
        public void stop() {
            if (player != null) {
                player.stop();
                // The player is released and dropped, so the next prepare builds a new one.
                player.release();
                player = null;
                stopMenuAnimation();
                notifyStopped();
            }
        }

        @Override
        public boolean isPlaying() {
            return player != null ? player.isPlaying() : false;
        }

        @Override
        public int getDuration() {
            // -1 signals that no player exists, either because none was prepared yet or because it
            // was stopped.
            return player != null ? player.getDuration() : -1;
        }

        @Override
        public int getCurrentPosition() {
            return player != null ? player.getCurrentPosition() : -1;
        }

        @Override
        public void seekTo(int position) {
            if (player != null) {
                try {
                    player.seekTo(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void hideWindow() throws RemoteException {
            hideMenu();
        }

        @Override
        public void showWindow() throws RemoteException {
            showMenu();
        }

        @Override
        public List<RichTextImage> getImages() throws RemoteException {
            // Returns a fresh copy of the cached images, which also replaces the stored list.
            richTextImages = new ArrayList<>(imageCache.values());
            return richTextImages;
        }

        @Override
        public void clearImages() throws RemoteException {
            if (imageCache != null) {
                imageCache.clear();
            }
            try{
            	// Cached files are deleted as well as the map entries; a failure there is logged
            	// and the in-memory cache stays cleared.
            	AppConfig.clearCache();
	            CacheUtils.deleteFiles(AppConfig2.imageCachePath);
            }catch(Exception e){
            	e.printStackTrace();
            }
        }

        @Override
        public void setImages(List list) throws RemoteException {
            if (richTextImages == null) {
                richTextImages = new ArrayList<>();
            }
            richTextImages = list;
        }

        @Override
        public void addImage(RichTextImage richTextImage) throws RemoteException {
            // Nothing happens once the cache has been released in onDestroy. An upload starts only
            // when ClickUtils allows it and the file exists, and the entry is marked type 1 before
            // FollowApi takes it and reports back to the handler. The image is cached whether or
            // not an upload started.
            if (imageCache != null) {
            	if(ClickUtils.canUpload()){
            		File imageFile = new File(richTextImage.getPath());
            		if (imageFile != null && imageFile.exists()) {
 		                richTextImage.setType(1);
 		                FollowApi.uploadImage(handler, 1, richTextImage, imageFile);
 	                }
            	}
                imageCache.put(richTextImage.getPath(), richTextImage);
            }
        }

        @Override
        public void removeImage(String path) throws RemoteException {
            // Null or empty paths are ignored.
            if (!TextUtils.isEmpty(path)) {
                imageCache.remove(path);
            }
        }

        @Override
        public boolean isImagesReady() throws RemoteException {
            return allImagesReady();
        }

        @Override
        public void setPlayUrl(String str) throws RemoteException {
            playUrl = str;
        }

        @Override
        public String getPlayUrl() throws RemoteException {
            return playUrl;
        }

        @Override
        public void setRefreshCallback(RefreshCallback refreshCallback) throws RemoteException {
            if (refreshCallback != null) {
                callback = refreshCallback;
                // Pending images are submitted for upload before polling starts, so images added
                // earlier are picked up too.
                syncImages();
                // Polling restarts only when the previous thread has ended; a running thread keeps
                // going and will use the new callback.
                if (!pollThread.isAlive()) {
                    polling = true;
                    // a finished thread cannot be started again
                    pollThread = new PollThread();
                    pollThread.start();
                }
            }
        }

        @Override
        public void clearRefreshCallback() throws RemoteException {
        	callback = null;
        	// A thread that has already ended is left as it is.
        	if (pollThread.isAlive()) {
	            polling = false;
	            pollThread.interrupt();
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            notifyCompleted();
        }
    };

    /**
     * Copies the set under the lock so callbacks run without holding it, and a client registering
     * during a notification cannot disturb the iteration.
     */
    private List<ClientCallback> clientSnapshot() {
        synchronized (clients) {
            return new ArrayList<>(clients);
        }
    }

    private void notifyPlaying() {
        // A RemoteException from one client, for example one whose process has died, is logged and
        // the remaining clients are still notified.
        Iterator<ClientCallback> iterator = clientSnapshot().iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().onStarted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyPaused() {
        Iterator<ClientCallback> iterator = clientSnapshot().iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().onPaused();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyStopped() {
        Iterator<ClientCallback> iterator = clientSnapshot().iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().onStopped();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyCompleted() {
        Iterator<ClientCallback> iterator = clientSnapshot().iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().onCompleted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared between the binder methods, the handler and PollThread: true while PollThread should
     * keep checking, and the handler starts uploads only while it is true.
     */
    private boolean polling = false;
    
    private void showMenu() {
        // The window is built only on the first call; later calls just cancel any pending hide and
        // restart the spinning.
        if (menuView == null) {
        	menuLayoutParams = new WindowManager.LayoutParams();
            windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            // API 19 and later use a toast-type window for the overlay, earlier versions a
            // phone-type window.
            if (Build.VERSION.SDK_INT >= 19) {
                menuLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                menuLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            menuLayoutParams.format = PixelFormat.TRANSPARENT;
            // The window takes no focus and lets touches outside it reach whatever is underneath.
            menuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // With right and top gravity, x is measured from the right edge and y from the top, so
            // the button starts 4 pixels from the right and 152 from the top.
            menuLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            menuLayoutParams.x = 4;
            menuLayoutParams.y = 152;
            menuLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            menuLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            menuView = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.music_window_menu, null);
            windowManager.addView(menuView, menuLayoutParams);
            menuButton = (ImageView) menuView.findViewById(R.id.music_window_menu_btn);
            // Measuring with unspecified sizes makes the button's measured width and height
            // available to the drag position maths before the first layout pass.
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuButton.setOnTouchListener(new View.OnTouchListener() {
                float downX;
                float downY;
                boolean clicked;

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent event) {
                    boolean bRet = false;
                    long downTime = event.getDownTime();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture resets the drag state, so each press starts as a
                            // possible click.
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            clicked = true;
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release that was not a drag toggles playback: pausing starts the
                            // hide timer, resuming cancels it.
                            if (clicked) {
                                if (binder == null) {
                                    break;
                                }
                                try {
                                    bRet = true;
                                    if (binder.isPlaying()) {
                                        binder.pause();
                                        startMenuTimer();

                                    } else {
                                        binder.start();
                                        cancelMenuTimer();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            bRet = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // isTap decides whether this move counts as a drag; while it does, the
                            // click is cancelled and the window follows the finger.
                            dragging = isTap(downX, downY, event.getRawX(), event.getRawY(), downTime, event.getEventTime(), 500);
                            if (dragging) {
                                clicked = false;
                                // With right-aligned gravity, x is half the button width minus the
                                // raw x, e.g. width 60 and raw x 300 give 30 - 300 = -270. y is
                                // raw y minus half the height, then 75 less, so raw y 400 with
                                // height 60 gives 370 and a window y of 295.
                                int x = menuButton.getMeasuredWidth() / 2 - (int) event.getRawX();
                                int y = (int) event.getRawY() - menuButton.getMeasuredHeight() / 2;
                                menuLayoutParams.x = x;
                                menuLayoutParams.y = y - 75;
                                windowManager.updateViewLayout(menuView, menuLayoutParams);
                            } else {
                                clicked = true;
                            }
                            bRet = true;
                            break;
                        default:
                            break;
                    }
                    // Returning true for up and move consumes those events.
                    return bRet;
                }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same toggle as the release branch of the touch handler.
                        if (binder.isPlaying()) {
                            binder.pause();
                            startMenuTimer();

                        } else {
                            binder.start();
                            cancelMenuTimer();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelMenuTimer();
            startMenuAnimation();
        } else {
            cancelMenuTimer();
            startMenuAnimation();
        }
    }

    private void hideMenu() {
        if (menuView != null) {
            // Dropping the window manager and parameters along with the view makes the next
            // showMenu rebuild the overlay from scratch.
            windowManager.removeView(menuView);
            windowManager = null;
            menuLayoutParams = null;
            menuView = null;
        }
    }

    /**
     * Returns true when a drag is already in progress. Otherwise it is true only if the pointer
     * stayed within 20 pixels on both axes and at least duration milliseconds have passed since
     * the press. E.g. with a press at (100,100) and duration 500, a move to (105,103) after 600 ms
     * has offsets 5 and 3 and 600 ms elapsed, so true. A move to (150,100) has an x offset of 50,
     * so false.
     */
    private boolean isTap(float downX, float downY, float upX, float upY, long downT, long upT, long duration) {
        float xOffSet = Math.abs(upX - downX);
        float yOffSet = Math.abs(upY - downY);
        if (dragging)
            return true;

        if ( xOffSet > 20 || yOffSet > 20) {
            return false;
        }
        if ( upT - downT < duration ) {
            return false;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion, including after an error, hides the overlay before clients hear of it.
        hideMenu();
        notifyCompleted();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins as soon as preparation ends; unlike the binder's start, this path does
        // not notify clients.
        mediaPlayer.start();
    }

    private void startMenuTimer() {
        cancelMenuTimer();
        // Counts down 10 seconds and hides the menu at the end; the 5-second ticks do nothing.
        menuTimer = new HideTimer(10000, 5000);
        menuTimer.start();
    }

    private class HideTimer extends CountDownTimer {

        public HideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            hideMenu();
        }

        @Override
        public void onTick(long l) {
        }
    }

    private void cancelMenuTimer() {
        if (menuTimer != null) {
            menuTimer.cancel();
            menuTimer = null;
        }
    }

    private void startMenuAnimation() {
        if (menuButton != null) {
            // Switches to the playing image and spins it; this helper and stopMenuAnimation do
            // nothing before the menu exists.
            menuButton.setImageResource(R.drawable.music_playing);
            menuButton.startAnimation(rotateAnimation);
        }
    }

    private void stopMenuAnimation() {
        if (menuButton != null) {
            menuButton.clearAnimation();
            menuButton.setImageResource(R.drawable.music_start);
        }
    }

    /**
     * Created on the thread that builds the service, so messages are handled there; upload results
     * from FollowApi and the poll thread's ready signal both arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    // Any message code other than 1 and 2 that carries an image caches it. An
                    // upload starts first only if polling is active, the image is not type 2 and
                    // uploads are allowed.
                    if (msg.obj instanceof RichTextImage) {
	                    currentImage = (RichTextImage) msg.obj;
	                    if (polling 
	                    		&& (currentImage.getType() != 2) && ClickUtils.canUpload()) {
		                    File imageFile = new File(currentImage.getPath());
		                    if (imageFile != null && imageFile.exists()) {
			                    currentImage.setType(1);
			                    FollowApi.uploadImage(handler, 1, currentImage, imageFile);
		                    }
	                    }
	                    imageCache.put(currentImage.getPath(), currentImage);
                    }
                    break;
                case 1:
                    // For an upload result of type 2, the cached entry with that path is looked up
                    // and stored again under the same key.
                    currentImage = (RichTextImage) msg.obj;
                    if (currentImage != null && currentImage.getType() == 2) {
                        RichTextImage image = imageCache.get(currentImage.getPath());
                        if (image != null) {
                            imageCache.put(image.getPath(), image);
                        }
                    }
                    break;
                case 2:
                    try {
                        // Code 2 comes from PollThread once all images are ready; it is ignored if
                        // no callback is set.
                        if (callback != null) {
                            callback.onRefresh();
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Called from onCreate: an existing cache is kept, and the poll thread is created but not
     * started.
     */
    private void initState() {
        richTextImages = new ArrayList<>();
        if (imageCache == null) {
            imageCache = new ConcurrentHashMap<>();
        }
        pollThread = new PollThread();
    }

    class PollThread extends Thread {
        @Override
        public void run() {
        	// timer counts loop passes; each pass sleeps 2 seconds, so polling ends after the 31st
        	// pass, about 62 seconds.
        	int timer = 0;
            while (polling) {
            	timer += 1;
                try {
                    Thread.sleep(2000);
                    // Once every image is ready, polling stops and the handler is asked to call
                    // the refresh callback.
                    if (allImagesReady()) {
                        polling = false;
                        handler.sendEmptyMessage(2);
                    }
                    if(timer > 30){
                    	polling = false;
                    	this.stop();
                    }
                } catch (Exception ex) {
                    // An interrupt during the sleep lands here; the loop then rechecks polling.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the cache and, for each entry of type 2, replaces every occurrence of its path in
     * playUrl with its URL. The first entry of any other type ends the walk with false, keeping
     * replacements already made, and an empty cache gives true. E.g. playUrl "p=/img/a.png" with
     * an entry of path "/img/a.png" and URL "U1" becomes "p=U1".
     */
    private boolean allImagesReady() {
        Iterator<Map.Entry<String, RichTextImage>> iterator = imageCache.entrySet().iterator();
        while (iterator.hasNext()) {
            RichTextImage value = iterator.next().getValue();
            if (value.getType() == 2) {
                String path = value.getPath();
                playUrl = playUrl.replace(path, value.getUrl());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts an upload for every cached image not yet of type 2, under the same ClickUtils and
     * file-exists checks as addImage.
     */
    private void syncImages() {
        Iterator<Map.Entry<String, RichTextImage>> iterator = imageCache.entrySet().iterator();
        while (iterator.hasNext()) {
            RichTextImage currentImage = iterator.next().getValue();
            if (currentImage.getType() != 2) {
            	if(ClickUtils.canUpload()){
                    File imageFile = new File(currentImage.getPath());
                    if (imageFile != null && imageFile.exists()) {
                        currentImage.setType(1);
                        FollowApi.uploadImage(handler, 1, currentImage, imageFile);
                    }
            	}
            }
        }
    }
}
