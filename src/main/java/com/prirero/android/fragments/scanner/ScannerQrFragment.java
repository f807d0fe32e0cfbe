/*
 * Renders a QR code from a string passed in the fragment arguments, sized to 70% of the view's
 * shorter side, and can overlay a round avatar image loaded from a URL at its center. Drawing
 * waits until the content view has been laid out, because both the QR size and the avatar position
 * come from measured dimensions. It is redrawn on configuration changes. setQrImage records
 * whether encoding succeeded, and setQrAvatar uses that flag to decide whether to show an avatar
 * at all.
 */
package com.prirero.android.fragments.scanner;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.utils.QREncoder;

import timber.log.Timber;

public class ScannerQrFragment extends Fragment {

  /**
   * Argument keys for the text to encode and for the URL of the image placed at the QR center.
   */
  public static final String EXTRA_QR_CODE = "ScannerQrFragment#QRData";
  public static final String EXTRA_QR_EMBEDDED_IMAGE_URL = "ScannerQrFragment#AvatarUrl";

  private static final float QR_SIZE_PERCENT = 0.7f;

  private View contentView;
  /**
   * Set by setQrImage; when false, setQrAvatar hides the avatar instead of loading it. It stays
   * false if no QR text was supplied.
   */
  private boolean qrImageSet = false;
  private RoundedImageView qrAvatar;
  private RoundedImageView qrImage;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    contentView = inflater.inflate(R.layout.fragment_scanner_qr, container, false);
    qrImage = contentView.findViewById(R.id.qrContainer);
    qrAvatar = contentView.findViewById(R.id.qrAvatar);
    // Posting defers rendering until after layout, when measured sizes are no longer zero.
    contentView.post(() -> {
      setQrImage();
      setQrAvatar();
    });

    return contentView;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setQrImage();
    setQrAvatar();
  }

  private void setQrImage() {
    if (getArguments() != null && getArguments().getString(EXTRA_QR_CODE) != null) {
      QREncoder qrEncoder = new QREncoder();
      try {
        qrImage.setImageBitmap(qrEncoder.encodeAsBitmap(getArguments().getString(EXTRA_QR_CODE),
                                                        BarcodeFormat.QR_CODE,
                                                        getQrImageSize()));
        // The QR bitmap is rebuilt each time this runs, so a configuration change yields a code
        // sized to the new dimensions.
        qrImage.setCornerRadius(50);
        qrImageSet = true;
      } catch (WriterException e) {
        qrImageSet = false;
        Timber.e(e, "Failed encoding QR");
      }
    }
  }

  private void setQrAvatar() {
    if (!qrImageSet) {
      qrAvatar.setVisibility(View.GONE);
    } else if (getArguments() != null && getArguments().getString(EXTRA_QR_EMBEDDED_IMAGE_URL) != null) {
      // Loading is posted to the QR view so its measured height and position are current when the
      // image arrives. Failure or cancellation hides the avatar.
      qrImage.post(() -> ImageLoader.getInstance().loadImage(getArguments().getString(EXTRA_QR_EMBEDDED_IMAGE_URL),
              new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                  qrAvatar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                  qrAvatar.setVisibility(View.VISIBLE);
                  // The avatar is 30% of the QR height and centered vertically on it. For example,
                  // a QR height of 700 gives an avatar of 210 and y = qrY + 350 - 105 = qrY + 245.
                  // The integer divisions truncate odd sizes by one pixel.
                  int avatarSize = (int) (qrImage.getMeasuredHeight() * 0.3f);
                  float borderSizeDp = 12;
                  qrAvatar.setY(qrImage.getY() + qrImage.getMeasuredHeight() / 2 - avatarSize / 2);

                  ViewGroup.LayoutParams qrAvatarLayoutParams = qrAvatar.getLayoutParams();
                  // The view is enlarged by the 12dp border converted through
                  // DeviceHelper.fromDensity, so the border surrounds the image rather than
                  // covering it.
                  qrAvatarLayoutParams.height = (int) DeviceHelper.fromDensity(borderSizeDp) + avatarSize;
                  qrAvatarLayoutParams.width = (int) DeviceHelper.fromDensity(borderSizeDp) + avatarSize;
                  qrAvatar.setLayoutParams(qrAvatarLayoutParams);

                  qrAvatar.setImageBitmap(loadedImage);
                  qrAvatar.setBorderColor(Color.WHITE);
                  qrAvatar.setBorderWidth(borderSizeDp);
                  qrAvatar.setOval(true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                  qrAvatar.setVisibility(View.GONE);
                }
              }));
    }
  }

  private int getQrImageSize() {
    // shorter side of the content view
    int parentViewSize = contentView.getMeasuredHeight() > contentView.getMeasuredWidth()
            ? contentView.getMeasuredWidth()
            : contentView.getMeasuredHeight();

    // For example, a 1080x1920 content view gives 1080 * 0.7 = 756 pixels.
    return (int) (parentViewSize * QR_SIZE_PERCENT); // make it a bit smaller than parent view
  }
}
