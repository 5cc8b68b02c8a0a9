/*
 * Runs the phone camera as a network streaming service. The power button calls startServer, which
 * starts an HTTP asset server on the first free port from 8080, opens listening sockets on ports
 * 4502 and 4503, opens and configures the selected camera, starts the preview and then launches
 * the audio and command-reader tasks. compressFrame turns an NV21 frame into a JPEG, rotated by
 * the current rotation and compressed at a quality set by the latency setting. The helper
 * callbacks, tasks and listeners receive this activity in their constructors and reach its
 * package-visible fields. serviceState moves Stopped, Starting, Started, Stopping, Stopped:
 * startServer and stopServer set it, and power, onPause and showPreview act on it.
 */
package tk.altelio.thirdeye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tk.altelio.ui.AgreementDialog;
import tk.altelio.ui.ExitDialog;
import tk.altelio.ui.IpAddress;
import tk.altelio.ui.Prefs;
import tk.altelio.ui.ScreenSize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends Activity implements View.OnTouchListener
{
	String logTag = "DEBUG";
	
	/**
	 * Index passed to Camera.open and Camera.getCameraInfo; changed only through setCameraIndex,
	 * which rolls back if the new camera can't be restarted.
	 */
	int cameraId = 0;
	int cameraCount = 0;
	
	private boolean audioEnabled;
	/**
	 * Loaded from preferences in loadSettings; drives both the preview-size choice in
	 * findPreviewSize and the JPEG quality in getJpegQuality.
	 */
	private LatencyLevel videoQuality;
	OptimizeTarget optimizeTarget;
	
	private ServerSocket httpServerSocket;
	private ServerSocket streamServerSocket;
	/**
	 * Hold the client sockets accepted by the ServerSocketTask instances; openSockets replaces
	 * them with fresh references each time and closeSockets sets them to null.
	 */
	AtomicReference<Socket> httpSocketRef;
	AtomicReference<Socket> streamSocketRef;	
	private ServerSocketTask httpTask;
	private ServerSocketTask streamTask;
	
	private SurfaceView cameraPreview;
	private SurfaceHolder previewHolder;
	
	private RelativeLayout windowLayout;
	private LinearLayout menuLayout;
	/**
	 * Rotation in degrees applied by compressFrame; updateRotation resets it whenever the camera
	 * is configured, and rotateLeft/rotateRight step it by 90.
	 */
	private int rotation;
	/**
	 * Set once a preview size and callback buffers have been applied; releaseCamera clears it so
	 * the next configureCamera redoes that setup.
	 */
	private boolean cameraReady = false;
	private boolean previewRunning = false;
	AssetRequestHandler server;
	boolean serviceActive = true;
	
	AudioRecord audioRecord;
	int sampleRate = 11025;
	int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Minimum AudioRecord buffer for 11025 Hz mono 16-bit PCM, computed when the activity is
	 * constructed; the factor of 1 keeps it at exactly the minimum.
	 */
	int audioBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 1;
	boolean audioCancelled = false;
	
	private AudioStreamTask audioTask;
	private CommandReaderTask videoTask;
	
	StreamState serviceState = StreamState.Stopped;
	
	private ConnectionType connectionType;
	
	private ScreenSize screenSize;
	
	Spinner cameraSpinner;
	Button powerButton;
	private Button settingsButton;
	private Button moreButton;
	private TextView httpText;
	private TextView endpointText;
	Button overlayButton;
	Camera camera;
	WebView helpView;
	
	InterstitialAd interstitialAd;
	AdView adView;
	boolean adVisible = false;
	
	int adLoadFailures;
	
	/**
	 * Considers only supported sizes that fit within both bounds. It keeps the smallest area for
	 * VeryLow and Low and the largest otherwise, and returns null when none fits. With bounds
	 * 1080x1920 and sizes 1920x1080, 640x480 and 320x240, the first is rejected because 1920 >
	 * 1080. Low then picks 320x240 and High picks 640x480. On equal areas the earlier size stays.
	 */
	private Camera.Size findPreviewSize(int preferredWidth, int preferredHeight, Camera.Parameters parameters)
	{
		Camera.Size result = null;
		
		for (Camera.Size size : parameters.getSupportedPreviewSizes())
		{
			if (size.width <= preferredWidth && size.height <= preferredHeight)
			{
				if (result == null)
					result = size;
				else
				{
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;
					if (videoQuality == LatencyLevel.VeryLow || videoQuality == LatencyLevel.Low)
					{
						if (newArea < resultArea)
							result = size;
					}
					else
					{
						if (newArea > resultArea)
							result = size;
					}
				}
			}
		}
		
		return result;	
	}
	
	/**
	 * Encodes an NV21 preview frame to JPEG. When rotation is non-zero it decodes that JPEG,
	 * rotates the whole width-by-height bitmap through a Matrix and encodes it again. A rotation
	 * of 90 or 270 therefore yields an image with width and height swapped, and the frame is
	 * compressed twice.
	 */
	ByteArrayOutputStream compressFrame(byte[] data, int width, int height)
	{
		int quality = getJpegQuality();
		
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, width, height), quality, outputStream);
		
		if (rotation != 0)
		{
			byte[] bufferArray = outputStream.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bufferArray, 0, bufferArray.length);
			
			outputStream = new ByteArrayOutputStream();
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		}

		
		return outputStream;
	}
	
	/**
	 * Both callbacks are built once with this activity and reattached on every configureCamera;
	 * releaseCamera detaches them.
	 */
	private Camera.ErrorCallback cameraErrorCallback = new CameraErrorCallback(this);
	
	private Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

	/**
	 * On first run, when there is no INITIAL key, writes the defaults, then always reads the three
	 * settings back. Video quality and target are stored as enum ordinals and indexed into
	 * values(), so reordering those enums changes what saved preferences mean.
	 */
	private void loadSettings()
	{
		if (Prefs.getPreference(this, "INITIAL") == null)
		{
			Prefs.savePreference(this, "VIDEO_QUALITY", String.valueOf(LatencyLevel.VeryLow.ordinal()));
			Prefs.savePreference(this, "AUDIO_STATUS", String.valueOf(true));
			Prefs.savePreference(this, "OPTIMIZED_FOR", String.valueOf(OptimizeTarget.Windows.ordinal()));
			Prefs.savePreference(this, "INITIAL", String.valueOf(true));
		}
				
		videoQuality = LatencyLevel.values()[Integer.parseInt(Prefs.getPreference(this, "VIDEO_QUALITY"))];
		audioEnabled = Boolean.valueOf(Prefs.getPreference(this, "AUDIO_STATUS"));
		optimizeTarget = OptimizeTarget.values()[Integer.parseInt(Prefs.getPreference(this, "OPTIMIZED_FOR"))];
	}
	
	/**
	 * Returns false unless a camera is open and the preview surface exists. Orientation and
	 * rotation are refreshed on every call, but the preview size, callback buffers and preview
	 * layout are set only while cameraReady is false.
	 */
	private boolean configureCamera(int frameWidth, int frameHeight)
	{
		boolean success = true;
		
		if (camera != null && previewHolder.getSurface() != null)
		{
			try
			{
				// Parameters are changed below, so any running preview is stopped first; a failure
				// here is ignored because the preview may never have started.
				camera.stopPreview();
			}
			catch (Exception ex) {}
			
			applyDisplayOrientation();
			updateRotation();
			
			if (!cameraReady)
			{
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size previewSize = findPreviewSize(frameWidth, frameHeight, parameters);
				if (previewSize != null)
				{
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					camera.setParameters(parameters);
					
					// NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes;
					// three such buffers are queued for setPreviewCallbackWithBuffer to cycle
					// through.
					int bufferSize = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
					for (int i = 0; i < 3; i++) camera.addCallbackBuffer(new byte[bufferSize]);
					
					cameraReady = true;
					RelativeLayout.LayoutParams paramsC = (RelativeLayout.LayoutParams) cameraPreview.getLayoutParams();
					// Lays the on-screen preview out portrait at two thirds of the frame: a
					// 640x480 frame gives a view 320 wide and 426 high, by integer division.
					paramsC.width = (previewSize.width > previewSize.height ? previewSize.height : previewSize.width) * 2 / 3;
					paramsC.height = (previewSize.width > previewSize.height ? previewSize.width : previewSize.height) * 2 / 3;
					cameraPreview.setLayoutParams(paramsC);
				}
			}
			
			if (cameraReady)
			{
				try
				{
					camera.setErrorCallback(cameraErrorCallback);
					camera.setPreviewDisplay(previewHolder);
					if (connectionType == ConnectionType.WiFi)
					{
						// Frames are delivered only for WiFi, into the buffers queued above.
						camera.setPreviewCallbackWithBuffer(previewCallback);
					}
				}
				catch (Exception ex)
				{
					success = false;
				}
			}
			else
				success = false;
		}
		else
			success = false;

		return success;
	}
	
	/**
	 * Returns the HTTP port on success or an ErrorCode ordinal on failure. Steps run in order:
	 * sockets, camera open, configure, preview, then the audio and video tasks. Each failure first
	 * undoes everything through stopServer.
	 */
	private int startServer()
	{
		serviceState = StreamState.Starting;
		
		server = new AssetRequestHandler(this, 8080);
		
		// Try successive ports until the HTTP server starts
		int port = 8080;
		boolean serverStarted = false;
		// Each failed start builds a new handler on the next port: if 8080 and 8081 are taken, the
		// server ends up on 8082 and that port is returned.
		while (!serverStarted)
		{
			try
			{
				server.start();
				serverStarted = true;
			}
			catch (Exception ex) { server = new AssetRequestHandler(this, ++port); }
		}
		
		if (connectionType == ConnectionType.WiFi)
		{
			if (!openSockets())
			{
				stopServer();
				return ErrorCode.SocketInitFailed.ordinal();
			}
		}
		
		camera = openCamera();
		if (camera == null)
		{
			stopServer();
			return ErrorCode.CameraOpenFailed.ordinal();
		}
		
		// The current screen size in pixels is the upper bound for the preview size.
		if (!configureCamera((int) screenSize.width, (int) screenSize.height))
		{
			stopServer();
			return ErrorCode.CameraInitFailed.ordinal();
		}
		
		if (!startPreview())
		{
			stopServer();
			return ErrorCode.PreviewStartFailed.ordinal();
		}
		
		serviceActive = true;
		
		startAudio();
		startVideo();
		
		serviceState = StreamState.Started;
		
		return port;			
	}
	
	/**
	 * Tears down in roughly the reverse order of startServer. Each step copes with pieces that
	 * were never created, so it also cleans up after a partial start.
	 */
	private void stopServer()
	{
		serviceState = StreamState.Stopping;
		
		if (server != null && server.isRunning())
			server.stop();
		
		if (connectionType == ConnectionType.WiFi)
			closeSockets();

		releaseCamera();
		
		stopAudio();
		stopVideo();
		
		serviceState = StreamState.Stopped;

	}
	
	/**
	 * Drops any existing sockets and opens a fresh pair; returns false without doing anything when
	 * the connection type is not WiFi.
	 */
	final boolean canStartWiFi()
	{
		boolean result = false;
		
		if (connectionType == ConnectionType.WiFi)
		{
			closeSockets();
			result = openSockets();
		}
		
		return result;
	}
	
	/**
	 * Starts two ServerSocketTask instances on the thread pool, for ports 4502 and 4503, each
	 * publishing its bound ServerSocket through an AtomicReference. Returns false when WiFi is not
	 * connected.
	 */
	private boolean openSockets()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected())
		{
			AtomicReference<ServerSocket> httpSocketInst = new AtomicReference<ServerSocket>(null);
			httpSocketRef = new AtomicReference<Socket>(null);
			httpTask = new ServerSocketTask(this, httpSocketInst, httpSocketRef);
			httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4502);
			
			AtomicReference<ServerSocket> streamSocketInst = new AtomicReference<ServerSocket>(null);
			streamSocketRef = new AtomicReference<Socket>(null);
			streamTask = new ServerSocketTask(this, streamSocketInst, streamSocketRef);
			streamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4503);
			
			// Wait a few seconds for both server sockets to be bound
			int maxRetries = 100;
			// --maxRetries is tested before each sleep, so at most 99 waits of 50 ms run, about
			// 4.95 seconds, before giving up on a socket that is still unbound.
			while ((streamSocketInst.get() == null || httpSocketInst.get() == null) && --maxRetries > 0)
			{
				try { Thread.sleep(50); }
				catch (InterruptedException e) { }					
			}
			
			httpServerSocket = httpSocketInst.get();
			streamServerSocket = streamSocketInst.get();
			
			// Both ServerSocket references are stored even when false is returned, so closeSockets
			// can still close whichever one did bind.
			return (httpServerSocket != null && streamServerSocket != null);
		}
		else
			return false;
	}
	
	/**
	 * Closes the accepted client sockets before the listening sockets, clears each reference, then
	 * cancels both tasks with interruption.
	 */
	private void closeSockets()
	{
		try
		{
			if (httpSocketRef != null)
			{
				Socket socket = httpSocketRef.get();
				if (socket != null)
					socket.close();
				httpSocketRef = null;
			}
			
			if (streamSocketRef != null)
			{
				Socket socket = streamSocketRef.get();
				if (socket != null)
					socket.close();
				streamSocketRef = null;
			}
			
			if (httpServerSocket != null)
			{
				httpServerSocket.close();
				httpServerSocket = null;
			}
			
			if (streamServerSocket != null)
			{
				streamServerSocket.close();
				streamServerSocket = null;
			}
		}
		catch (IOException ioe)	{}
		
		if (httpTask != null)
			httpTask.cancel(true);
		if (streamTask != null)
			streamTask.cancel(true);
	}
    
    /**
     * Returns null instead of throwing when the camera at cameraId can't be opened.
     */
    @SuppressWarnings("deprecation")
	private Camera openCamera()
    {
    	Camera cameraInst = null;
    	try
    	{ cameraInst = Camera.open(cameraId); }
    	catch (Exception ex) {}
    	return cameraInst;
    }
    
    /**
     * Reports success without doing anything when the camera is not ready or absent; only a
     * failing startPreview call yields false.
     */
    private boolean startPreview()
    {
    	if (cameraReady && camera != null)
    	{
    		try
    		{
    			camera.startPreview();
    			previewRunning = true;
    			return true;
    		}
    		catch (Exception ex)
    		{
    			return false;
    		}
    	}
    	else
    		return true;
    }
    
    /**
     * Checks previewRunning, so it never stops a preview that this class did not start.
     */
    private void stopPreview()
    {
    	if (previewRunning)
    	{
    		try 
    		{
    			camera.stopPreview();
    			previewRunning= false;
    		}
    		catch (Exception ex) {}
    	}
    }
    
    /**
     * Detaches the callbacks before release so no more frames or errors reach this activity, and
     * clears cameraReady so a reopened camera gets its size and buffers set again.
     */
    private void releaseCamera()
    {
    	if (camera != null)
    	{
    		stopPreview();
    		camera.setPreviewCallback(null);
    		camera.setErrorCallback(null);
    		camera.release();
    		camera = null;
    		cameraReady = false;
    	}
    }
    
    /**
     * Reopens the camera at the current cameraId and repeats configure and preview. On any failure
     * the camera is released again, leaving camera null, and the false result tells setCameraIndex
     * to roll back.
     */
    private boolean restartCamera()
    {
    	boolean success = false;

    	releaseCamera();
    	
    	camera = openCamera();
    	
    	if (camera != null)
		{
    		if (!configureCamera((int) screenSize.width, (int) screenSize.height))
    			releaseCamera();
    		else
    		{
    			if (!startPreview())
    				releaseCamera();
    			else
    			{
    				updateRotation();
    				success = true;
    			}
    		}
		}
    	
    	return success;
    }
    
    /**
     * Keeps rotation within -270..0 in steps of 90: from -270, one more step reaches -360 and
     * wraps to 0.
     */
    final void rotateLeft()
    {
    	rotation -= 90;
		if (rotation <= -360)
			rotation = 0;
    }
    
    /**
     * Keeps rotation within 0..270 in steps of 90: from 270, one more step reaches 360 and wraps
     * to 0.
     */
    final void rotateRight()
    {
    	rotation += 90;
		if (rotation >= 360)
			rotation = 0;
    }
    
    /**
     * Sets a fixed rotation from the camera's facing and the device's natural orientation: 0 on
     * natural-portrait devices, otherwise 270 for front cameras and 90 for back ones. This
     * replaces any rotateLeft/rotateRight value each time the camera is configured.
     */
    private void updateRotation()
    {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			if (Prefs.isNaturalPortrait(this))
				rotation = 0;
			else
				rotation = 270;
		}
		else
		{
			if (Prefs.isNaturalPortrait(this))
				rotation = 0;
			else
				rotation = 90;
		}
    }
    
    /**
     * Combines the sensor's mounting angle with the display rotation; front cameras are mirrored,
     * hence the extra 360-minus step. A back sensor at 90 with the display at 0 gives 90. A front
     * sensor at 270 with the display at 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
     */
    @SuppressWarnings("deprecation")
    private void applyDisplayOrientation()
    {    	
    	Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        else
            result = (info.orientation - degrees + 360) % 360;
        
        camera.setDisplayOrientation(result);
    }
    
    /**
     * Maps the latency setting to JPEG quality: VeryLow 15, Normal 20, Low 30, High 40, and 80 for
     * any other level.
     */
    private int getJpegQuality()
    {
    	int jpegQuality = 80;
		if (videoQuality == LatencyLevel.High)
			jpegQuality = 40;    		
		else if (videoQuality == LatencyLevel.Normal)
			jpegQuality = 20;    		
		else if (videoQuality == LatencyLevel.Low)
			jpegQuality = 30;    		
		else if (videoQuality == LatencyLevel.VeryLow)
			jpegQuality = 15;
		return jpegQuality;
    }
    
    /**
     * Resets audioCancelled on every call, even when no task starts; a task runs only when audio
     * is enabled and the connection is WiFi.
     */
    final void startAudio()
    {
    	audioCancelled = false;
    	if (audioEnabled && connectionType == ConnectionType.WiFi)
    	{
    		audioTask = new AudioStreamTask(this);
    		audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    }

    /**
     * Cancels with interruption but keeps the reference, so a repeat call just cancels the same
     * task again.
     */
    final void stopAudio()
    {
    	if (audioTask != null)
    		audioTask.cancel(true);
    }
    
    /**
     * Runs a CommandReaderTask on the thread pool, only on WiFi.
     */
    final void startVideo()
    {
    	if (connectionType == ConnectionType.WiFi)
    	{
    		videoTask = new CommandReaderTask(this);
    		videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    }
    
    final void stopVideo()
    {
    	if (videoTask != null)
    		videoTask.cancel(true);
    }
    
    /**
     * Shows the banner only once adVisible is set; hideAd hides it unconditionally.
     */
    final void showAd()
    {
    	if (adVisible)
    		adView.setVisibility(View.VISIBLE);
    }
    
    private void hideAd()
    {
    	adView.setVisibility(View.GONE);
    }
	
	@Override
	public void onBackPressed()
	{
		DialogFragment dialog = ExitDialog.newInstance();
		dialog.show(getFragmentManager(), "dialog");
	}
	
	/**
	 * Loads a bundled HTML page whose base name comes from a string resource, and hides the banner
	 * while help is shown.
	 */
	public void help(View view)
	{
		helpView.setVisibility(View.VISIBLE);
		String helpFile = getResources().getString(R.string.help_file);
		helpView.loadUrl("file:///android_asset/" + helpFile + ".html");
		
		hideAd();
	}
	
	/**
	 * Re-enables every menu control, then disables settings and more again while the service runs,
	 * matching the state power leaves them in.
	 */
	public void hidePreview(View view)
	{
		for (int i = 0; i < menuLayout.getChildCount(); i++)
			menuLayout.getChildAt(i).setEnabled(true);
		
		if (serviceState == StreamState.Started)
		{
			settingsButton.setEnabled(false);
			moreButton.setEnabled(false);
		}
		
		findViewById(R.id.preview).setVisibility(View.INVISIBLE);
	}
  
    private AdListener adListener = new AdLoadListener(this);
    private AdListener interstitialListener = new AdPauseListener(this);
	
	/**
	 * Reads the screen size, wires the views, fills the camera spinner and sets up the ads. The
	 * interstitial loads only when the INITIAL preference exists. On first launch loadSettings has
	 * not yet run from onResume, so the agreement dialog is shown instead.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenSize = new ScreenSize(metrics.widthPixels, metrics.heightPixels);
		
		windowLayout = (RelativeLayout) findViewById(R.id.window);
		menuLayout = (LinearLayout) findViewById(R.id.menu);
		cameraSpinner = (Spinner) findViewById(R.id.cameraSpinner);
		powerButton = (Button) findViewById(R.id.powerButton);
		settingsButton = (Button) findViewById(R.id.settingsButton);
		moreButton = (Button) findViewById(R.id.moreButton);
		httpText = (TextView) findViewById(R.id.httpText);
		endpointText = (TextView) findViewById(R.id.endpointText);
		overlayButton = (Button) findViewById(R.id.overlay);
		helpView = (WebView) findViewById(R.id.helpView);
		
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		previewHolder = cameraPreview.getHolder();
		
		List<String> list = new ArrayList<String>();
		cameraCount = Camera.getNumberOfCameras();
		// With no cameras the spinner shows a single message entry and the power button is
		// disabled.
		if (cameraCount < 1)
		{
			Prefs.showToast(this, R.string.no_camera);
			list.add(getResources().getString(R.string.no_camera));
			powerButton.setEnabled(false);
		}
		else
		{
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < cameraCount; i++)
			{
				Camera.getCameraInfo(i, cameraInfo);
				// Formats with Locale.US so the index digits stay ASCII; camera 1 on a front
				// sensor reads as "<camera> : <front> #1".
				String cameraName = String.format(Locale.US, "%s : %s #%d", getResources().getString(R.string.camera),
						getResources().getString(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? R.string.front_camera : R.string.back_camera),
						i);
				list.add(cameraName);
			}
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cameraSpinner.setAdapter(dataAdapter);
		cameraSpinner.setOnItemSelectedListener(new MainSpinnerListener(this));
		
		powerButton.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightSyncListener(this));
		
		WebSettings webSettings = helpView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		helpView.setWebChromeClient(new AlertWebChromeClient(this));
		
		// Fixed to WiFi here, which enables the sockets, frame callbacks, audio and the command
		// reader.
		connectionType = ConnectionType.WiFi;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		AdRequest.Builder adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("BANNER_AD_UNIT_ID");
		adView.setAdListener(adListener);
		adView.loadAd(adRequest.build());
		adView.setLayoutParams(params);
		adView.setVisibility(View.GONE);
		windowLayout.addView(adView);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.setAdListener(interstitialListener);

		String initial = Prefs.getPreference(this, "INITIAL");
		if (initial != null)
			interstitialAd.loadAd(adRequest.build());
		else
		{
			DialogFragment dialog = AgreementDialog.newInstance(getResources().getString(R.string.agreement_full));
			dialog.show(getFragmentManager(), "dialog");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adView != null)
			adView.destroy();
	}
	
    public void lightoff(View view)
    {
    	overlayButton.setVisibility(View.VISIBLE);
    	hideAd();
    }
    
    public void lighton(View view)
    {
    	overlayButton.setVisibility(View.GONE);
    	showAd();
    }
    
    /**
     * Resolves MoreActivity by name at runtime; any lookup or launch failure is swallowed.
     */
    public void more(View view)
    {
    	try
		{
			Intent intent = new Intent(this, Class.forName(getPackageName() + ".MoreActivity"));
			startActivity(intent);
		}
		catch (Exception ex) {}
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Goes through the same path as the power button, so the camera and sockets are released
		// whenever the activity leaves the foreground.
		if (serviceState == StreamState.Started || serviceState == StreamState.Starting)
			power(null);
		
		if (adView != null)
			adView.pause();
	}
	
	/**
	 * Recomputes the screen size because it may have changed while paused. Heights are compared in
	 * dp: below 450 hides the more button, and 480 or less collapses both address lines. Settings
	 * are reloaded so changes made while away take effect.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenSize = new ScreenSize(metrics.widthPixels, metrics.heightPixels);
		
		int height = Prefs.pxToDip(this, screenSize.height);
		
		if (height < 450)
			moreButton.setVisibility(View.GONE);
		if (height <= 480)
		{
			httpText.getLayoutParams().height = 0;
			endpointText.getLayoutParams().height = 0;
		}
		
		loadSettings();
		
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

    /**
     * Consumes every touch event without acting on it.
     */
    @Override 
    public boolean onTouch(View v, MotionEvent event)
    {
    	event.getAction();
        
        return true;
    } 
	
	/**
	 * Toggles the service. From Stopped it starts, then either shows the URLs in an agreement
	 * dialog or maps the returned ErrorCode ordinal to a toast. From Started it stops and restores
	 * the idle buttons. Other states are ignored.
	 */
	public void power(View view)
	{
		if (serviceState == StreamState.Stopped)
		{
			powerButton.setText(getResources().getString(R.string.starting));
			
			settingsButton.setEnabled(false);
			moreButton.setEnabled(false);
			
			int port = startServer();
			// Ports start at 8080, so any value above 1024 is a port and anything else is read as
			// an ErrorCode ordinal.
			if (port > 1024)
			{
				powerButton.setText(getResources().getString(R.string.stop_service));
				powerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_running, 0, 0, 0);
				powerButton.setKeepScreenOn(true);
				
				String address = IpAddress.getLocalAddress(this);
				String urlString = getResources().getString(R.string.install_url);
				
				httpText.setText(String.format("%s :  http://%s:%d", urlString, address, port));
				endpointText.setText(String.format("%s :  %s", getResources().getString(R.string.endpoint_url), address));

				DialogFragment dialog = AgreementDialog.newInstance(String.format("%s :\n\n%s\n\n%s\n\n%s",
						getResources().getString(R.string.service_started), httpText.getText(), endpointText.getText(),
						getResources().getString(R.string.agreement_short)));
				dialog.show(getFragmentManager(), "dialog");
			}
			else
			{
				ErrorCode codeEnum = ErrorCode.values()[port];
				int messageId = 0;
				if (codeEnum == ErrorCode.CameraInitFailed)
					messageId = R.string.camera_init_failed;
				else if (codeEnum == ErrorCode.CameraOpenFailed)
					messageId = R.string.camera_open_failed;
				else if (codeEnum == ErrorCode.PreviewStartFailed)
					messageId = R.string.preview_start_failed;
				else if (codeEnum == ErrorCode.SocketInitFailed)
					messageId = R.string.socket_init_failed;
				Prefs.showToast(this, messageId);
				
				powerButton.setText(getResources().getString(R.string.start_service));
				
				settingsButton.setEnabled(true);
				moreButton.setEnabled(true);
			}
		}
		else if (serviceState == StreamState.Started)
		{
			powerButton.setText(getResources().getString(R.string.stopping));

			stopServer();
			hidePreview(null);

			powerButton.setText(getResources().getString(R.string.start_service));
			powerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_start, 0, 0, 0);
			powerButton.setKeepScreenOn(false);
			
			settingsButton.setEnabled(true);
			moreButton.setEnabled(true);
			
			httpText.setText("");
			endpointText.setText("");
		}
	}

	/**
	 * Tries the new camera; if it can't be restarted, returns to the previous index and restarts
	 * that one, without checking the result of that second restart.
	 */
	final void setCameraIndex(int index)
	{
		int oldIndex = cameraId;
		cameraId = index;
		if (!restartCamera())
		{
			cameraId = oldIndex;
			restartCamera();
		}
	}
	
	/**
	 * Resolves SettingsActivity by name at runtime; any lookup or launch failure is swallowed.
	 */
	public void settings(View view)
	{
		try
		{
			Intent intent = new Intent(this, Class.forName(getPackageName() + ".SettingsActivity"));
			startActivity(intent);
		}
		catch (Exception ex) {}
	}

	/**
	 * Opens the preview panel only while streaming, disabling the menu until hidePreview
	 * re-enables it.
	 */
	public void showPreview(View view)
	{
		if (serviceState == StreamState.Started)
		{
			for (int i = 0; i < menuLayout.getChildCount(); i++)
				menuLayout.getChildAt(i).setEnabled(false);
			
			findViewById(R.id.preview).setVisibility(View.VISIBLE);
		}
		else
			Prefs.showToast(this, R.string.no_service);
	}
}
