/*
 * Builds and shows a QR code that encodes an encrypted form of the current user's id, with the
 * user's avatar stamped in its center, and lets the user share it as an image. onCreate starts
 * QrGenerateTask, whose background step runs generateQrCode, encodeQrCode, applyAvatar and
 * mergeBitmaps in turn to fill qrBitmap. The task's UI-thread step then saves qrBitmap as a JPEG,
 * records the path in qrFilePath and in shared preferences, shows the image and enables the
 * btn_scan_qr button. The share handlers read qrBitmap and qrFilePath, so file sharing needs that
 * save to have happened first.
 */
package com.jalrolix.mocha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import c.g.b.menu.ListUtils;
import c.g.b.menu.Logger;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.natcom.superapp.R;
import com.jalrolix.mocha.helper.AppConstants;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.helper.crypto.XxteaCipher;
import com.jalrolix.mocha.helper.image.ImageHelper;
import com.jalrolix.mocha.helper.action.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MyQRCodeActivity extends BaseSlidingFragmentActivity implements View.OnClickListener {
    private static final String TAG = MyQRCodeActivity.class.getSimpleName();

    ImageView qrCodeView;
    ImageView shareButton;
    ImageView backButton;
    Button scanButton;

    /**
     * Final QR image with the avatar merged in; written by applyAvatar on the background thread or
     * decoded from disk in onCreate, then read by the UI and the share handlers.
     */
    Bitmap qrBitmap;
    private ApplicationController app;
    SharedPreferences preferences;
    /**
     * Path of the saved JPEG; it starts empty, which makes onCreate generate a new code, and is
     * set in onPostExecute.
     */
    String qrFilePath = "";

    /**
     * Shares the saved JPEG through the system chooser; a missing file shows an error toast
     * instead.
     */
    private void shareQrImage() {
        try {
            File file = new File(qrFilePath);
            if (file.exists()) {
                // The FileProvider content URI plus the read-grant flag below let the receiving
                // app open a file it could not reach by raw path.
                Uri contentUri = FileProvider.getUriForFile(this, "com.natcom.superapp.provider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share image file"));
            } else {
                showToastRes(R.string.e601_error_but_undefined);
            }
        }catch (Exception e){

        }

    }

    /**
     * Crops a bitmap to a circle inside a 10 px transparent margin and strokes a white ring around
     * it. Example: a 100x80 avatar gives a 120x100 output with a circle of radius 40 centered at
     * (60,50).
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        int wid = bitmap.getWidth();
        int hei = bitmap.getHeight();

        int radius = Math.min(hei/2, wid/2);

        Bitmap output = Bitmap.createBitmap(wid+20, hei+20, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);

        // Draw circle behind image
        canvas.drawCircle(wid/2+10, hei/2+10, radius, paint);

        // SRC_IN keeps the avatar's pixels only where the filled circle was drawn, which produces
        // the circular crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 10, 10, paint);


        // Draw circle border
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);

        // The 10 px stroke straddles the circle's edge, so half of it falls into the margin that
        // the wider output leaves room for.
        canvas.drawCircle(wid/2+10, hei/2+10, radius, paint);

        return output;
    }

    /**
     * Picks the logo from one of three sources (a default icon when no avatar path is set, the
     * local avatar file cropped to a circle, or a downloaded thumbnail) and merges it into the
     * given QR bitmap. It runs on the background thread, so the download does not block the UI.
     */
    private void applyAvatar( Bitmap bitmap){
        Bitmap logo = null;
        UserInfo2 user = app.getAccountManager().getCurrentAccount();
        String url = user.getAvatarPath();
        String userName = user.getJidNumber();
        String lastChangeAvatar = user.getLastChangeAvatar();
        if (TextUtils.isEmpty(url)) {
            logo = ListUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_my_account));
        } else {
            File imageFile = new File(url);
            if (imageFile.exists()) {
                try {
                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap avatarBitmap = BitmapFactory.decodeFile(url, bfo);
                    // If decodeFile returns null, makeCircular throws on getWidth; the catch below
                    // then falls back to the default icon.
                    logo = makeCircular(avatarBitmap);
                }catch (Exception e){
                    Logger.e(TAG, "Exception", e);
                    logo = ListUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_my_account));
                }
            } else {
                int imageSize = (int) getResources().getDimension(R.dimen.avatar_home_menu_size);
                // When the avatar path does not point to an existing file, the thumbnail URL is
                // built from the account's avatar change time, number, key and the menu avatar
                // size.
                String fullPath = app.getAvatarLoader().buildThumbnailUrl(lastChangeAvatar, userName, imageSize, user.getAvatarKey());
                URL fileUrl = null;
                try {
                    fileUrl = new URL(fullPath);
                    // The connection is wrapped by Firebase Performance so the download shows up
                    // in network monitoring.
                    URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(fileUrl.openConnection());
                    InputStream is = conn.getInputStream();
                    logo = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    Logger.e(TAG, "IOException", e);
                    logo = ListUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_my_account));
                }
            }
        }
        qrBitmap = mergeBitmaps(logo,bitmap);

    }

    /**
     * Encrypts the user id with XXTEA, encodes the result with SecurityHelper, appends it as the
     * id parameter of a fixed profile URL and encodes that as an 800x800 QR code. Any failure is
     * logged and leaves qrBitmap unchanged.
     */
    public void generateQrCode() {
        try {
            String xxtea = XxteaCipher.encrypt(app.getAccountManager().getUserId(), "XXTEA_KEY_PLACEHOLDER");
            String encode = SecurityHelper.encode(xxtea);
            String inputValue = "http://app.example/user?id=" + encode;
            Logger.d(TAG, "xxtea-----------" + inputValue);
            Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
            // Level H is ZXing's highest error correction; it helps the code stay readable
            // although the centered avatar covers part of it.
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            encodeQrCode(inputValue, "UTF-8", hintMap, 800, 800);
        } catch (Exception e) {
            Logger.e(TAG, "Exception Generate", e);
        }
    }

    /**
     * Renders the text as a QR bitmap and passes it on to applyAvatar. Note that the parameters
     * list height before width, while encode takes width first.
     */
    public void encodeQrCode(String source, String encoding, Map hintMap, int height, int width) {
        Bitmap bitmap  = null;
        try {
            String strUTF8 = new String(source.getBytes(encoding), encoding);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(strUTF8,
                    BarcodeFormat.QR_CODE, width, height,
                    hintMap);
            int widthMatrix = bitMatrix.getWidth();
            int heightMatrix = bitMatrix.getHeight();
            // Pixels are stored row by row, so module (x, y) goes to index y * width + x.
            int[] pixels = new int[widthMatrix * heightMatrix];
            for (int y = 0; y < heightMatrix; y++) {
                int offset = y * widthMatrix;
                for (int x = 0; x < widthMatrix; x++) {
                    // Dark modules take the app's black color; light modules are opaque white.
                    pixels[offset + x] = bitMatrix.get(x, y) ? ResourcesCompat.getColor(getResources(), R.color.black, null) : 0xFFFFFFFF;
                }
            }
            bitmap = Bitmap.createBitmap(widthMatrix, heightMatrix,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthMatrix, 0, 0, widthMatrix,
                    heightMatrix);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
        // An encoding failure leaves bitmap null, so no avatar merge happens and qrBitmap keeps
        // its earlier value.
        if (bitmap != null) {
            applyAvatar(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_scan_qr) {
            // The btn_scan_qr button shares the saved image file; onCreate keeps it disabled until
            // a QR bitmap is ready.
            shareQrImage();
        } else if (id == R.id.ab_back_btn) {
            onBackPressed();
        } else if (id == R.id.share_fb) {
            // The share button stays disabled while the share flow runs, which blocks repeat taps;
            // onResume enables it again.
            shareButton.setEnabled(false);
            shareToFacebook(qrBitmap, getResources().getString(R.string.my_qr_code_title));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplicationContext();
        setContentView(R.layout.activity_my_qrcode_layout);
        setStatusBarTheme(true);
        qrCodeView = (ImageView) findViewById(R.id.my_qr_code);
        shareButton = (ImageView) findViewById(R.id.share_fb);
        backButton = (ImageView) findViewById(R.id.ab_back_btn);
        scanButton = (Button) findViewById(R.id.btn_scan_qr);
        // Disabled until a QR bitmap has been loaded or generated.
        scanButton.setEnabled(false);
        scanButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        preferences = getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        Logger.d(TAG, "url--------------------------"+qrFilePath);
        // An empty path or a missing file starts a new generation; otherwise the stored JPEG is
        // decoded and shown right away.
        if(TextUtils.isEmpty(qrFilePath)){
            QrGenerateTask qrGenerateTask = new QrGenerateTask();
            qrGenerateTask.execute();
        }else{
            File file = new File(qrFilePath);
            if(file.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    qrBitmap = BitmapFactory.decodeFile(qrFilePath, options);
                    qrCodeView.setImageBitmap(qrBitmap);
                    scanButton.setEnabled(true);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception save file", e);
                    QrGenerateTask qrGenerateTask = new QrGenerateTask();
                    qrGenerateTask.execute();
                }
            }else{
                QrGenerateTask qrGenerateTask = new QrGenerateTask();
                qrGenerateTask.execute();
            }
        }

    }



    /**
     * Draws the QR code on a new canvas of the same size, then centers the avatar scaled to one
     * fifth of each side. Example: an 800x800 code gets a 160x160 avatar drawn at (320,320).
     */
    public Bitmap mergeBitmaps(Bitmap avatar, Bitmap qrCode) {

        Bitmap combined = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), qrCode.getConfig());
        Canvas canvas = new Canvas(combined);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        canvas.drawBitmap(qrCode, new Matrix(), null);

        Bitmap scaleBm = Bitmap.createScaledBitmap(avatar, width / 5, height / 5, true);
        canvas.drawBitmap(scaleBm, (width - scaleBm.getWidth()) / 2, (height - scaleBm.getHeight()) / 2, null);
        return combined;
    }

    /**
     * Moves QR generation and the avatar download off the UI thread; onPostExecute then saves and
     * displays the result on the UI thread.
     */
    public class QrGenerateTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            generateQrCode();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // The timestamp makes each generation write a new file name, not overwrite an earlier
            // one.
            String fileName = "qr" + System.currentTimeMillis() + ".jpg";
            qrFilePath = AppConstants.StoragePaths.ROOT_PATH + "/.cpthumbs/" + fileName;
            ImageHelper.getInstance(app);
            ImageHelper.saveBitmap(qrBitmap, qrFilePath, Bitmap.CompressFormat.JPEG);
            Logger.d(TAG, "path-------------------------"+qrFilePath);
            SharedPreferences.Editor editor = preferences.edit();
            // Keeps the newest JPEG path under QRCODE_URL_V2 in the app's private preferences.
            editor.putString("QRCODE_URL_V2", qrFilePath);
            editor.apply();
            qrCodeView.setImageBitmap(qrBitmap);
            scanButton.setEnabled(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        shareButton.setEnabled(true);
    }
}
