/*
 * Shows a live camera preview and lets the user either capture a photo or pick one from the
 * gallery, then previews and confirms it. Both sources feed PhotoProcessor: a shutter press
 * reaches PhotoCallback, which passes the JPEG bytes, while a gallery result passes a content Uri.
 * The task decodes a downsampled bitmap, crops and rotates camera shots, writes a JPEG into the
 * app's external pictures directory and hands the bitmap to setPreviewPhoto, which sets
 * isPhotoSelected. That flag steers the lifecycle callbacks between reopening the camera and
 * showing the preview bar, and Done fires PhotoEdited events carrying a file path.
 */
package com.prirero.android.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.elements.CameraPreview;
import com.prirero.android.ui.views.CameraFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class CameraNavFragment extends NavFragment<CameraNavDoc, CameraFragmentView> {

	protected static final String TAG = CameraNavFragment.class.getSimpleName();
	/**
	 * Request code for the gallery pick; onActivityResult only processes results carrying this
	 * code.
	 */
	protected static final int GET_LIBRARY_PHOTO = 9;
	/**
	 * Request code matched in onRequestPermissionsResult to reopen the camera once access is
	 * granted.
	 */
	private static final int PERMISSION_REQUEST_CAMERA = 9897;

	protected CameraFragmentView cameraFragmentView;
	/**
	 * Set when processing starts and cleared by Retake; onBackPressed uses it to decide whether to
	 * show the leave warning.
	 */
	protected boolean photoTaken;
	/**
	 * Bitmap currently shown as the preview; Retake recycles it, and onActivityCreated shows it
	 * again after the view is rebuilt.
	 */
	protected Bitmap userPhotoBitmap;
	/**
	 * Filled from the nav doc's "cropping" settings in onCreate; only camera shots are cropped.
	 */
	protected boolean isCroppingEnabled = false;
	protected boolean hasCamera = false;
	/**
	 * True once setPreviewPhoto received a bitmap; while true, onStart and onConfigurationChanged
	 * do not reopen the camera.
	 */
	protected boolean isPhotoSelected = false;
	/**
	 * Fires PhotoTaken events at the moment of capture, before the picture data arrives in
	 * PhotoCallback.
	 */
	protected Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		
		@Override
		public void onShutter() {
			photoTaken();
		}
	};
	/**
	 * Callers set one source before execute: byte data for camera shots, a Uri for gallery picks;
	 * with neither, doInBackground throws and onError runs.
	 */
	class PhotoProcessor extends SimpleTask {
		private byte[] photoByteData;
		private Uri photoUri;
		private Bitmap photoBitmap;
		
		@Override
		protected void onPreExecute() {
			// Buttons stay disabled until onSuccess or onError, so no second capture or pick can
			// start while a photo is decoding.
			cameraFragmentView.showProgressBar();
			cameraFragmentView.enablePreviewButtons(false);
			cameraFragmentView.enableSelectionButtons(false);
			photoTaken = true;
		}

		@Override
		protected void doInBackground() throws Exception {

			// A detached fragment has no activity to resolve files against; returning leaves
			// photoBitmap null.
			if (getActivity()==null) {
				return;
			}

			CameraPreview cameraPreview = cameraFragmentView.getViewHolder().cameraPreview;
			// The same file name is used on every run, so each photo overwrites the previous one.
			File targetFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "profile_photo.jpg");
			FileOutputStream fileWriter = new FileOutputStream(targetFile);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			BitmapFactory.Options tmp = new BitmapFactory.Options();
			// With inJustDecodeBounds, the first decode fills only outWidth and outHeight without
			// allocating pixels.
			tmp.inJustDecodeBounds = true;
			InputStream imageInputStream;

			// If this photo is from the camera we would have byteData instead
			if (photoByteData != null) {
				BitmapFactory.decodeByteArray(photoByteData, 0, photoByteData.length, tmp);
				imageInputStream = null;
			} else if (photoUri != null) {
				// The Uri is opened twice because the bounds pass consumes its stream; the second
				// stream is kept for the real decode.
				InputStream sizeInputStream = getActivity().getContentResolver().openInputStream(photoUri);
				imageInputStream = getActivity().getContentResolver().openInputStream(photoUri);
				BitmapFactory.decodeStream(sizeInputStream, null, tmp);
			} else {
				fileWriter.close();
				throw new Exception("Unable to determine source of photo.");
			}

			// Figure out how to sample the image relative to the size of the view
			// The higher the number the smaller the image gets
			int need_to_shrink_me_by_this_much = tmp.outHeight * tmp.outWidth / (getView().getHeight() * getView().getWidth());
			if (need_to_shrink_me_by_this_much > 1) {
				opts.inSampleSize = (int) Math.floor(Math.log10(need_to_shrink_me_by_this_much)/Math.log10(2));
			} else {
				opts.inSampleSize = 1;
			}
			opts.inPurgeable = true;
			// 16 KB scratch buffer for the decoder.
			opts.inTempStorage = new byte[16 * 1024];
			
			Matrix matrix;
			// Gallery path: the decoded image is written as is, with no cropping or rotation in
			// either branch.
			if (photoUri != null) {
				Bitmap original = BitmapFactory.decodeStream(imageInputStream, null, opts);
				original.compress(Bitmap.CompressFormat.JPEG, 100, fileWriter);

				if (isCroppingEnabled) {
					this.photoBitmap = original;
				} else {
					this.photoBitmap = original;
				}
			} else {
				try {
					// Camera path: any exception here is printed and swallowed, leaving
					// photoBitmap null so setPreviewPhoto shows the failure dialog.
					Bitmap original = BitmapFactory.decodeByteArray(photoByteData, 0, photoByteData.length, opts);

					if (isCroppingEnabled) {
						try {
							// A crop that fails is logged and the uncropped image is kept.
							original = getCroppedBitmap(original);
						} catch (IllegalArgumentException e) {
							PrireRoLog.e(TAG, "Unable to crop taken image.", e);
						}
					}

					matrix = new Matrix();
					// Front camera example: a 90 degree preview in portrait gives 90 + 180 = 270,
					// and postScale(-1, 1) then mirrors the image horizontally; back camera images
					// are only rotated.
					int previewOrientation = cameraPreview.getRotationAngle();
					if (cameraPreview.isFrontFacing()) {
						int or = previewOrientation + (mApp.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?180:0);
						or = or % 360;
						matrix.setRotate(or);
						matrix.postScale(-1, 1);
					} else {
						matrix.setRotate(previewOrientation);
					}

					// Filtering smooths the result when the matrix rotates or mirrors.
					Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
					rotated.compress(Bitmap.CompressFormat.JPEG, 100, fileWriter);
					// createBitmap can return the same instance when the transform changes
					// nothing, so the source is recycled only when a new bitmap was made.
					if (!original.equals(rotated)) {
						original.recycle();
					}
					photoBitmap = rotated;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			fileWriter.close();
		}

		/**
		 * Maps the crosshair rectangle from preview-view coordinates into bitmap pixels and cuts
		 * that region out; with no rectangle the bitmap is returned unchanged, and a region
		 * outside the bitmap makes createBitmap throw IllegalArgumentException.
		 */
		private Bitmap getCroppedBitmap(Bitmap original) throws IllegalArgumentException{
			boolean isPreviewPictureSameOrientation;
			Rect screenPreviewRect;
			float horizontalImageToScreenRatio;
			float verticalImageToScreenRatio;

			screenPreviewRect = cameraFragmentView.getViewHolder().paxCrosshairsView.getCroppingCoordinates();
			if(screenPreviewRect != null) {

				// Same orientation means both the bitmap and the preview view are landscape (width
				// >= height) or both portrait.
				if ((original.getWidth() >= original.getHeight() &&
						cameraFragmentView.getViewHolder().cameraPreview.getMeasuredWidth() >= cameraFragmentView.getViewHolder().cameraPreview.getMeasuredHeight())
					|| ((original.getWidth() < original.getHeight() &&
						cameraFragmentView.getViewHolder().cameraPreview.getMeasuredWidth() < cameraFragmentView.getViewHolder().cameraPreview.getMeasuredHeight()))) {
					isPreviewPictureSameOrientation = true;
				} else {
					isPreviewPictureSameOrientation = false;
				}

				if (isPreviewPictureSameOrientation) {
					// picture and screen orientation are the same so no need for any rotation during cropping
					horizontalImageToScreenRatio = (float) original.getWidth() / cameraFragmentView.getViewHolder().cameraPreview.getMeasuredWidth();
					verticalImageToScreenRatio = (float) original.getHeight() / cameraFragmentView.getViewHolder().cameraPreview.getMeasuredHeight();
					// The crop passes the rect's width as the output width and its height as the
					// output height.
					original = Bitmap.createBitmap(original, Math.round(screenPreviewRect.left * horizontalImageToScreenRatio),
							Math.round(screenPreviewRect.top * verticalImageToScreenRatio),
							Math.round(screenPreviewRect.width() * horizontalImageToScreenRatio),
							Math.round(screenPreviewRect.height() * verticalImageToScreenRatio));
				} else {
					// picture and screen orientation are different so it is important to rotate dimensions/coordinates during cropping
					horizontalImageToScreenRatio = (float) original.getWidth() / cameraFragmentView.getViewHolder().cameraPreview.getMeasuredHeight();
					verticalImageToScreenRatio = (float) original.getHeight() / cameraFragmentView.getViewHolder().cameraPreview.getMeasuredWidth();
					original = Bitmap.createBitmap(original, Math.round(screenPreviewRect.top * verticalImageToScreenRatio),
							Math.round(screenPreviewRect.left * horizontalImageToScreenRatio),
							Math.round(screenPreviewRect.width() * horizontalImageToScreenRatio),
							Math.round(screenPreviewRect.height() * verticalImageToScreenRatio));
				}
			}
			return original;
		}

		@Override
		protected void onError(Throwable error) {
			// photoTaken stays true here, so Back still shows the leave warning after a failed
			// attempt.
			PrireRoLog.e(TAG, "Unable to process image", error);
			ErrorUiNotifier.showDialog(1240, "camera_nav.take_photo_failed");
			cameraFragmentView.hideProgressBar();
			cameraFragmentView.enablePreviewButtons(true);
			cameraFragmentView.enableSelectionButtons(true);
			ReportingUtils.logHandledException(error);
		}

		@Override
		protected void onSuccess() {
			cameraFragmentView.hideProgressBar();
			cameraFragmentView.enablePreviewButtons(true);
			cameraFragmentView.enableSelectionButtons(true);

			// setPreviewPhoto is passed as a callback to AppHelper.onActivityVisible rather than
			// called directly; a null photoBitmap takes its error branch.
			AppHelper.INSTANCE.onActivityVisible((fm) -> setPreviewPhoto(photoBitmap));
		}
		
		/**
		 * Both setters return the task so they can be chained before execute.
		 */
		public PhotoProcessor setPhotoData(byte[] data) {
			this.photoByteData = data;
			return this;
		}
		
		public PhotoProcessor setPhotoUri(Uri uri) {
			this.photoUri = uri;
			return this;
		}
	}

	class PhotoCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Each capture gets a fresh task, since a task instance holds one photo's source.
			new PhotoProcessor()
				.setPhotoUri(null)
				.setPhotoData(data)
				.execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Without a camera, the fragment offers only the gallery, through setNoCameraMode.
		hasCamera = DeviceHelper.hasCamera(PrireRoApplication.getInstance().getApplicationContext());
		if (getNavDoc() != null && getNavDoc().getEditing() != null) {
			// "enabled" is read from the nav doc's "cropping" map, with true passed as the
			// fallback.
			isCroppingEnabled = CouchTyper.toBoolean(CouchTyper.toMap(getNavDoc().getEditing().get("cropping")).get("enabled"), true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No container means the fragment is not placed in a layout, so no view is built.
		if (container == null) {
			return null;
		}
		cameraFragmentView = new CameraFragmentView(this, getNavDoc(), inflateFragmentView(inflater, container, R.layout.fragment_camera_nav));

		final CameraFragmentView.CameraViewHolder mViewHolder = cameraFragmentView.getViewHolder();

		mViewHolder.libraryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until onActivityResult re-enables it, so the picker cannot be opened
				// twice.
				mViewHolder.libraryButton.setEnabled(false);
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, GET_LIBRARY_PHOTO);
			}

		});
		mViewHolder.selectCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is left disabled here; switchCamera and addCamera rebuild the preview
				// for the other camera.
				mViewHolder.selectCamera.setEnabled(false);
				cameraFragmentView.switchCamera();
				cameraFragmentView.addCamera();
			}
		});
		mViewHolder.doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePhoto();
			}

		});

		mViewHolder.retakeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retake resets all selection state, frees the old bitmap and reopens the camera,
				// or falls back to the gallery-only layout on devices without one.
				mViewHolder.retakeButton.setEnabled(false);
				photoTaken = false;
				cameraFragmentView.hidePhoto();
				if (!hasCamera) {
					setNoCameraMode();
				}
				isPhotoSelected = false;
				if (userPhotoBitmap != null) {
					userPhotoBitmap.recycle();
					userPhotoBitmap = null;
				}
				cameraFragmentView.addCamera();
			}

		});
		// Debounce emits a click only after 500 ms pass with no further click, so a burst of taps
		// takes one picture; it emits off the main thread, hence observeOn before touching the
		// camera.
		RxView.clicks(mViewHolder.shutterButton)
				.debounce(500, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(click -> {
					try {
						//Get the latest instance of the preview in case it was changed
						mViewHolder.cameraPreview.takePicture(shutterCallback, null, null, new PhotoCallback());
					} catch (Exception e) {
						Timber.w("Take picture failed for some reason", e);
					}
				});

		// On view recreation the bar matches the state: selection controls before a photo exists,
		// the preview bar after.
		if (!isPhotoSelected) {
			cameraFragmentView.showSelectionBar(true);
		} else {
			cameraFragmentView.showPreviewBar(true);
		}

		if (!hasCamera){
			setNoCameraMode();
		}

		return cameraFragmentView.getView();
	}

	/**
	 * Replaces the shutter controls with the no-camera layout and leaves the library button as the
	 * only source.
	 */
	private void setNoCameraMode() {
		cameraFragmentView.showNoCameraLayout();
		cameraFragmentView.hideSelectionBar();
		cameraFragmentView.showLibrary(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view was rebuilt, so a photo chosen earlier must be put back on screen.
		if (isPhotoSelected) {
			cameraFragmentView.showPhoto(userPhotoBitmap);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Re-enabled for every result, including a cancelled pick, undoing the disable in the
		// library click handler.
		cameraFragmentView.getViewHolder().libraryButton.setEnabled(true);

		if (requestCode == GET_LIBRARY_PHOTO && resultCode == Activity.RESULT_OK) {

			Uri photoUri = intent.getData();
			// Gallery picks fire PhotoTaken events as well, and the camera is released because the
			// preview is no longer shown.
			photoTaken();
			cameraFragmentView.releaseCamera();
			cameraFragmentView.showPreviewBar(true);
			new PhotoProcessor()
				.setPhotoUri(photoUri)
				.execute();
		}
	}

	@Override
	protected void onReloadTriggered() {
		cameraFragmentView.setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!isPhotoSelected) {
			// From Marshmallow on, the camera permission is requested at runtime; the camera opens
			// only after the grant arrives in onRequestPermissionsResult.
			if (DeviceHelper.isMarshmallow() && !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA)) {
				requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
			} else {
				cameraFragmentView.addCamera();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The camera preview is re-added after a configuration change unless a photo is already
		// being previewed.
		if (!isPhotoSelected) {
			cameraFragmentView.addCamera();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPhotoSelected) {
			cameraFragmentView.showPreviewBar(true);
		}
	}

	@Override
	public void onStop() {
		// Release camera on the serial executor
		new SimpleTask () {
			@Override
			protected void doInBackground() throws Exception {
				cameraFragmentView.releaseCamera();
			}
		}.executeSerial();
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CAMERA:
				// An empty grantResults array counts as a denial, as when the request is
				// interrupted.
				if (grantResults.length == 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getActivity(), mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
				} else {
					cameraFragmentView.addCamera();
				}
				break;
		}
	}

	/**
	 * Confirms leaving without saving: OK pops the back stack, Cancel only closes the dialog.
	 */
	public static class WarningPhoto extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Set the dialog title
			builder.setTitle(CoreFragment.mTrHelper.find("camera_nav.warning_alert_title"));
			// Set the dialog message
			builder.setMessage(CoreFragment.mTrHelper.find("camera_nav.warning_alert_message"));
			// Set the action buttons
			builder.setNegativeButton(CoreFragment.mTrHelper.find("general.cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
					getDialog().dismiss();
				}
			});
			builder.setPositiveButton(CoreFragment.mTrHelper.find("general.ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User confirmed leaving without saving the photo
					getFragmentManager().popBackStack();
				}
			});
			return builder.create();
		}
	}

	@Override
	public boolean onBackPressed() {
		// The warning appears only when the nav doc asks for it and a photo was taken or picked;
		// otherwise the parent handles Back.
		if (getNavDoc().isShowsCancelWarning() && photoTaken && getFragmentManager() != null) {
			// Show a warning to the user we are not going to save the Photo but only if photo was taken
			new WarningPhoto().show(getFragmentManager(), "warning_photo_dialog");
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	// triggers PhotoTaken events
	protected void photoTaken() {
		// PhotoTaken events carry no values.
		RenderValues rv = new RenderValues();
		executeEvents(NavEvent.NavEventType.PhotoTaken, rv);
	}

	// triggers PhotoEdited events with the saved photo path
	protected void savePhoto() {
		try {
			// Selection buttons are re-enabled only in the catch below; the catch sees exceptions
			// from creating and starting the task, since doInBackground runs later.
			cameraFragmentView.enableSelectionButtons(false);

			new SimpleTask () {
				@Override
				protected void doInBackground() throws Exception {
					File pictureDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					HashMap<String, File> fileMap = new HashMap<>();
					// The event carries the path under "photo_filepath". It points to
					// "savedphoto.jpg", which the savephoto function writes from PhotoProcessor's
					// "profile_photo.jpg".
					fileMap.put("photo_filepath", new File(pictureDir,"savedphoto.jpg" ));
					RenderValues rm = new RenderValues(fileMap);
					executeEvents(NavEvent.NavEventType.PhotoEdited, rm);
				}
			}.execute();

		} catch(Exception e) {
			PrireRoLog.v(TAG, "Unable to save photo", e);
			cameraFragmentView.displayToast(getTrHelper().find("general.error"));
			cameraFragmentView.enableSelectionButtons(true);
			cameraFragmentView.showPreviewBar(true);
		}
	}

	protected void setPreviewPhoto(Bitmap img) {
		// A null bitmap means processing produced nothing: the error dialog is shown and the
		// screen returns to the selection bar.
		if (img != null){
			userPhotoBitmap = img;
			isPhotoSelected = true;
			cameraFragmentView.showPhoto(userPhotoBitmap);
		} else {
			PrireRoLog.e(TAG, "Failed to save temporary bitmap -- Async task failed");
			ErrorUiNotifier.showDialog(1240, "camera_nav.take_photo_failed");
			userPhotoBitmap = null;
			isPhotoSelected = false;
			cameraFragmentView.showSelectionBar(true);
		}
	}

	/**
	 * Exposes the cropping flag read in onCreate.
	 */
	public boolean getCroppingEnable() {
		return isCroppingEnabled;
	}
}
