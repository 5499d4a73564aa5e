package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：解码相机的预览帧，显示结果；返回时以"index"告诉主界面要显示的底部按钮
 */
@SuppressWarnings("deprecation")
public class QRcodeActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	// 主界面底部按钮中二维码按钮的位置，返回它表示关闭主界面
	private static final int QRCODE_INDEX = 3;

	private Camera camera;
	private SurfaceHolder holder;
	private TextView txtResult;
	private CheckBox cb_sgd;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		txtResult = (TextView) findViewById(R.id.txtResult);
		cb_sgd = (CheckBox) findViewById(R.id.cb_sgd);
		radioGroup = (RadioGroup) findViewById(R.id.main_btns);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		cb_sgd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_sgd.setText(isChecked ? R.string.close_shangguangdeng : R.string.open_shangguangdeng);
				if (camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH
							: Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = group.indexOfChild(group.findViewById(checkedId));
				if (index != QRCODE_INDEX) {
					finishWith(index);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			if (!result.getText().equals(txtResult.getText().toString())) {
				txtResult.setText(result.getText());
				txtResult.setVisibility(View.VISIBLE);
				MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
				if (beep != null) {
					beep.start();
				}
			}
		} catch (Exception e) {
			// 这一帧里没有二维码
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(QRCODE_INDEX);
	}

	private void finishWith(int index) {
		Intent data = new Intent();
		data.putExtra("index", index);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
