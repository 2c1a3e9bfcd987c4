/*
 * Scans a QR code from the live camera preview and returns its text to the caller. The camera is
 * opened in onResume and released in onPause, while surfaceCreated and surfaceDestroyed track the
 * preview surface in hasSurface. The preview starts in whichever of onResume and surfaceCreated
 * finds the other half ready. Each frame goes to onPreviewFrame, which tries the QR reader on it
 * and, on the first success, stops frame delivery, sets the result and finishes.
 */
package com.drarevio.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：previews the camera in preview_view, decodes each preview frame as a QR code and
 * returns RESULT_OK with the text in extra "result".
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. onResume checks it because after a pause
	 * the surface may still exist, and then surfaceCreated does not fire again.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader serves every frame, and it is reset after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.textview_title)).setText("二维码扫描");
		findViewById(R.id.button_back).setOnClickListener(this);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			showToast("无法打开相机", 2000);
			finish();
			return;
		}
		// Rotates only what is drawn on the surface; the byte arrays passed to onPreviewFrame stay
		// in the sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Frame delivery stops before release, because a frame arriving afterwards would call
			// getParameters on a released camera, which throws.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Frames come in the camera's default NV21 format, whose first width*height bytes are the
	 * luminance plane that zxing reads.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// For a 640x480 preview the source reads the first 307200 bytes, which is the whole frame
		// with no crop and no mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Stops further frames, so a second decode cannot set the result or call finish again
			// while the activity closes.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next one
		} finally {
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
