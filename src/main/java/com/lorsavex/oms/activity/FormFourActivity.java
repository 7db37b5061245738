/*
 * Runs the fourth step of a bill form, where the user photographs the address: three photo slots
 * for the register and estates address types, six for the residence type. Setup binds the views,
 * labels the buttons for the bill's address type and shows any photos the shared Bill already
 * holds; remote photos are downloaded, saved locally and written back to the database. Each camera
 * button writes a photo to a fixed file for its slot, and onActivityResult shrinks it, shows it
 * and records its path. The upload button checks the per-slot hasImg flags, then a confirm dialog
 * starts a ReqSubmitBill whose outcome comes back through onUpdate. The Bill object is shared
 * state that nearly every method reads or changes.
 */
package com.lorsavex.oms.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.ConfirmInterface;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.dialog.ConfirmDialog;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.ReqSubmitBill;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.utils.ImageUtil;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.SDCardUtils;
import com.lorsavex.oms.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

/**
 * Acts as the click listener for every button on the screen and as the listener for the submit
 * request it starts.
 */
public class FormFourActivity extends BaseActivity implements View.OnClickListener,
        ReqListener {
    /**
     * Slots are matched by number: img_n, linear_n, progress_n, btn_n, hasImgn, bill.imagePathn,
     * bill.loaded_n and Constant.PHOTO_NAME_n all belong to the same photo.
     */
    private ImageView img_1;
    private ImageView img_2;
    private ImageView img_3;
    private ImageView img_4;
    private ImageView img_5;
    private ImageView img_6;
    /**
     * A slot's container is made visible once that slot has a photo; containers four to six are
     * set to GONE for every address type except residence.
     */
    private View linear_1;
    private View linear_2;
    private View linear_3;
    private View linear_4;
    private View linear_5;
    private View linear_6;
    /**
     * Set only while a remote photo for the slot is downloading, as a whole percentage.
     */
    private ProgressBar progress_1;
    private ProgressBar progress_2;
    private ProgressBar progress_3;
    private ProgressBar progress_4;
    private ProgressBar progress_5;
    private ProgressBar progress_6;
    /**
     * Shows the prompt naming the bill's address type; it keeps its layout text when the address
     * type is null.
     */
    private TextView tv_tip;
    /**
     * Relabelled only for the register and estates address types, so they match the text on the
     * first three buttons.
     */
    private TextView tv_name1;
    private TextView tv_name2;
    private TextView tv_name3;
    /**
     * Camera buttons; each one's view id is also the request code for its camera result, which is
     * how onActivityResult finds the slot.
     */
    private TextView btn_1;
    private TextView btn_2;
    private TextView btn_3;
    private TextView btn_4;
    private TextView btn_5;
    private TextView btn_6;
    private Global global;

    private Intent intent;
    private Bill bill;
    private BillDBService dbService;
    /**
     * Shown by the upload button; the user's choice in it saves the bill if needed and submits it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Shown after a submit that included photos fails; its choice submits again.
     */
    private ConfirmDialog retryConfirmDialog;
    /**
     * Shown after a submit that included photos succeeds; confirming it returns to the main
     * screen.
     */
    private ConfirmDialog uploadSuccessDialog;

    /**
     * File the current camera capture writes into, set just before the camera starts. Only one
     * capture can be pending at a time, since every button overwrites this field.
     */
    private String lastPhotoPath;
    /**
     * Screen width in pixels, the base for every image height and button width set on this screen.
     */
    private int screenWidth;
    private DisplayImageOptions options;

    /**
     * Holds the most recent submit request; each new attempt replaces it.
     */
    private ReqSubmitBill reqSubmitBill;
    /**
     * Makes time5 record only the first capture taken while this activity instance is alive.
     */
    private boolean isTookShoot = false;
    /**
     * True once the slot has a photo from any source, whether local, cached or just downloaded;
     * the upload button refuses to proceed until every required flag is set.
     */
    private boolean hasImg1;
    private boolean hasImg2;
    private boolean hasImg3;
    private boolean hasImg4;
    private boolean hasImg5;
    private boolean hasImg6;
    /**
     * Put in front of local paths so the image loader reads them as file URIs.
     */
    private static final String IMAGE_PREFIX = "file://";

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.data_step_four);
        super.onCreate(savedInstanceState);
        // A screen recreated while the camera was open gets back the shot's target path.
        if (savedInstanceState != null) {
            // Without this, a screen recreated while the camera app was in front would have a null
            // path when the capture result arrives.
            lastPhotoPath = savedInstanceState.getString("lastPhotoPath");
        }
    }

    /**
     * Saves the pending capture path so it survives the activity being destroyed while the camera
     * runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastPhotoPath", lastPhotoPath);
    }

    /**
     * Binds the views, wires the click handlers and loads the shared bill, database service, image
     * options and screen width. initDataAfterOnCreate reads the bill, tv_tip and screenWidth set
     * here, so this must run first.
     */
    public void initViewAfterOnCreate() {
        this.linear_1 = findViewById(R.id.linear_toilet);
        this.linear_2 = findViewById(R.id.linear_bedroom);
        this.linear_3 = findViewById(R.id.linear_kitchen);
        this.linear_4 = findViewById(R.id.linear_living_room);
        this.linear_5 = findViewById(R.id.linear_house_number);
        this.linear_6 = findViewById(R.id.linear_other);

        this.img_1 = (ImageView) findViewById(R.id.img_1);
        this.img_2 = (ImageView) findViewById(R.id.img_2);
        this.img_3 = (ImageView) findViewById(R.id.img_3);
        this.img_4 = (ImageView) findViewById(R.id.img_4);
        this.img_5 = (ImageView) findViewById(R.id.img_5);
        this.img_6 = (ImageView) findViewById(R.id.img_6);

        this.progress_1 = (ProgressBar) findViewById(R.id.progress_1);
        this.progress_2 = (ProgressBar) findViewById(R.id.progress_2);
        this.progress_3 = (ProgressBar) findViewById(R.id.progress_3);
        this.progress_4 = (ProgressBar) findViewById(R.id.progress_4);
        this.progress_5 = (ProgressBar) findViewById(R.id.progress_5);
        this.progress_6 = (ProgressBar) findViewById(R.id.progress_6);

        this.tv_tip = (TextView) findViewById(R.id.tv_addtess_type);
        this.btn_1 = (TextView) findViewById(R.id.btn_1);
        this.btn_2 = (TextView) findViewById(R.id.btn_2);
        this.btn_3 = (TextView) findViewById(R.id.btn_3);
        this.btn_4 = (TextView) findViewById(R.id.btn_4);
        this.btn_5 = (TextView) findViewById(R.id.btn_5);
        this.btn_6 = (TextView) findViewById(R.id.btn_6);

        this.tv_name1 = (TextView) findViewById(R.id.tv_name1);
        this.tv_name2 = (TextView) findViewById(R.id.tv_name2);
        this.tv_name3 = (TextView) findViewById(R.id.tv_name3);

        this.btn_1.setOnClickListener(this);
        this.btn_2.setOnClickListener(this);
        this.btn_3.setOnClickListener(this);
        this.btn_4.setOnClickListener(this);
        this.btn_5.setOnClickListener(this);
        this.btn_6.setOnClickListener(this);

        setTitle(R.string.new_data4);
        // The left and right title buttons are handled in onClick under btn_left (go back) and
        // btn_right (upload).
        getLeftBtn().setOnClickListener(this);
        getRightBtn(getString(R.string.upload)).setOnClickListener(this);
        this.global = Global.getInstance(this);
        this.options = Global.getOptionsFadein();
        // Every later step on this screen reads and changes this bill object directly.
        this.bill = global.getBill();
        this.dbService = new BillDBService(mContext, global.getDbHelper());
        this.screenWidth = getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
    }

    /**
     * Builds the three dialogs, shows the address type prompt, labels the buttons, loads the
     * existing photos and sizes the views. Labelling runs before sizing, because setImageViewSize
     * uses the same address type to choose between a three-button and a six-button layout.
     */
    public void initDataAfterOnCreate() {
        confirmDialog = new ConfirmDialog(this, confirmInterface);

        retryConfirmDialog = new ConfirmDialog(this, retryInterface);
        uploadSuccessDialog = new ConfirmDialog(this, uploadSuccessInterface,
                true);
        // With a null address type the prompt is left alone, and initUIDataByType matches no
        // branch, so the buttons keep their layout text.
        if (bill.addressType != null) {
            this.tv_tip.setText(getString(R.string.picture_of_address,
                    bill.addressType.getText()));
        }
        initUIDataByType();
        // Overwritten each time the screen is set up, so time4 holds the time of the most recent
        // visit to this step.
        bill.time4 = String.valueOf(System.currentTimeMillis());
        fillImageList();
        setImageViewSize();
    }

    /**
     * Residence bills get six labelled buttons, all visible. Register and estates bills relabel
     * only the first three buttons, copy those labels into the tv_name captions and hide buttons
     * four to six. Any other value, including null, changes nothing.
     */
    private void initUIDataByType() {
        if (this.bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
            btn_1.setText(getString(R.string.toilet));
            btn_2.setText(getString(R.string.bedroom));
            btn_3.setText(getString(R.string.kitchen));
            btn_4.setText(getString(R.string.living_room));
            btn_5.setText(getString(R.string.house_number));
            btn_6.setText(getString(R.string.other));
            btn_4.setVisibility(View.VISIBLE);
            btn_5.setVisibility(View.VISIBLE);
            btn_6.setVisibility(View.VISIBLE);

        } else if (this.bill.addressType == AddressType.ADDRESS_TYPE_REGISTER) {
            btn_1.setText(getString(R.string.placeofnumber));
            btn_2.setText(getString(R.string.placeofadd));
            btn_3.setText(getString(R.string.placeofdata));

            tv_name1.setText(getString(R.string.placeofnumber));
            tv_name2.setText(getString(R.string.placeofadd));
            tv_name3.setText(getString(R.string.placeofdata));

            btn_4.setVisibility(View.GONE);
            btn_5.setVisibility(View.GONE);
            btn_6.setVisibility(View.GONE);
        } else if (this.bill.addressType == AddressType.ADDRESS_TYPE_ESTATES) {
            btn_1.setText(getString(R.string.unitnumber));
            btn_2.setText(getString(R.string.unitenvironment));
            btn_3.setText(getString(R.string.unitvalidate));

            tv_name1.setText(getString(R.string.unitnumber));
            tv_name2.setText(getString(R.string.unitenvironment));
            tv_name3.setText(getString(R.string.unitvalidate));

            btn_4.setVisibility(View.GONE);
            btn_5.setVisibility(View.GONE);
            btn_6.setVisibility(View.GONE);
        }
    }

    /**
     * ImageView 宽高度
     */
    private void setImageViewSize() {
        // Each image fills the width and is 0.75 of the screen width tall; on a 1080-pixel screen
        // that gives a height of 810 pixels.
        this.img_1.setLayoutParams(getParam(0.75));
        this.img_2.setLayoutParams(getParam(0.75));
        this.img_3.setLayoutParams(getParam(0.75));
        this.img_4.setLayoutParams(getParam(0.75));
        this.img_5.setLayoutParams(getParam(0.75));
        this.img_6.setLayoutParams(getParam(0.75));

        if (this.bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
            // The residence type sets six buttons. Buttons 1 to 3 each get 0.3 of the width, and
            // buttons 4 to 6 get 0.3, 0.4 and 0.3. On a 1080-pixel screen that is 324, 432 and 324
            // pixels.
            setBtnWidth(0.3);
            btn_4.setWidth((int) (screenWidth * 0.3));
            btn_5.setWidth((int) (screenWidth * 0.4));// 特别注意中间的要宽点
            btn_6.setWidth((int) (screenWidth * 0.3));

        } else {
            // With three buttons, each gets a third of the width: 1080 × 0.3333 = 359.96, cut down
            // to 359 pixels.
            setBtnWidth(0.3333);
        }
    }

    /**
     * 内部调用
     */
    private void setBtnWidth(double wScale) {
        // Applies to buttons one to three only; the caller sets the width of any other button
        // itself.
        btn_1.setWidth((int) (screenWidth * wScale));
        btn_2.setWidth((int) (screenWidth * wScale));
        btn_3.setWidth((int) (screenWidth * wScale));

    }

    /**
     * 
     * @param scale
     *            比例
     */
    private LinearLayout.LayoutParams getParam(double scale) {
        // FILL_PARENT width with a height of screenWidth * scale pixels, truncated to int.
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (int) (screenWidth * scale));
    }

    // 其余照片只在第一张照片存在时才加载
    private void fillImageList() {
        // Each slot takes one of three paths. A local path is shown directly and marks the slot
        // filled. A URL already marked loaded is shown with the file prefix. A URL not yet loaded
        // is downloaded, and the slot counts as filled only when the download completes. Until
        // then, the upload button keeps refusing.
        if (!TextUtils.isEmpty(bill.imagePath1)) {
            linear_1.setVisibility(View.VISIBLE);
            // A URL means the photo came from the server and has not yet been cached on this
            // device.
            if (Utils.isUrl(bill.imagePath1)) {
                if (bill.loaded_1) {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath1,
                            img_1, options);
                    hasImg1 = true;
                } else {
                    imageLoader.displayImage(bill.imagePath1, img_1, options,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    // The cached copy goes to the same fixed file the camera uses
                                    // for this slot, so a later capture for the slot overwrites
                                    // it.
                                    String imgPath = SDCardUtils
                                            .getImagePath(Constant.PHOTO_NAME_1,
                                                    mContext);
                                    ImageUtil.saveJpeg(loadedImage,
                                            imgPath);
                                    // The bill now points at the local copy, so on the next visit
                                    // Utils.isUrl fails and the photo is shown from the file
                                    // without downloading again.
                                    bill.imagePath1 = imgPath;
                                    hasImg1 = true;
                                    bill.loaded_1 = true;
                                    // Persists the new local path and loaded flag right away, so a
                                    // finished download is not lost if the user leaves before
                                    // uploading.
                                    dbService.updateBill(bill);
                                    super.onLoadingComplete(imageUri, view,
                                            loadedImage);
                                }

                            }, new ImageLoadingProgressListener() {
                                @Override
                                public void onProgressUpdate(String imageUri,
                                        View view, int current, int total) {
                                    // Turns bytes into a percentage; for example 512 of 2048 bytes
                                    // gives round(25.0), which is 25.
                                    progress_1.setProgress(Math
                                            .round(100.0F * current / total));
                                }
                            });
                }

            } else {
                imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath1, img_1,
                        options);
                hasImg1 = true;
            }
            if (!TextUtils.isEmpty(bill.imagePath2)) {
                linear_2.setVisibility(View.VISIBLE);
                if (Utils.isUrl(bill.imagePath2)) {
                    if (bill.loaded_2) {
                        imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath2,
                                img_2, options);
                        hasImg2 = true;
                    } else {
                        imageLoader.displayImage(bill.imagePath2, img_2, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        String imgPath = SDCardUtils
                                                .getImagePath(Constant.PHOTO_NAME_2,
                                                        mContext);
                                        ImageUtil.saveJpeg(loadedImage,
                                                imgPath);
                                        bill.imagePath2 = imgPath;
                                        hasImg2 = true;
                                        bill.loaded_2 = true;
                                        dbService.updateBill(bill);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri,
                                            View view, int current, int total) {
                                        progress_2.setProgress(Math
                                                .round(100.0F * current / total));
                                    }
                                });

                    }
                } else {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath2, img_2,
                            options);
                    hasImg2 = true;
                }
            }
            if (!TextUtils.isEmpty(bill.imagePath3)) {
                linear_3.setVisibility(View.VISIBLE);
                if (Utils.isUrl(bill.imagePath3)) {
                    if (bill.loaded_3) {
                        imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath3,
                                img_3, options);
                        hasImg3 = true;
                    } else {
                        imageLoader.displayImage(bill.imagePath3, img_3, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        String imgPath = SDCardUtils
                                                .getImagePath(Constant.PHOTO_NAME_3,
                                                        mContext);
                                        ImageUtil.saveJpeg(loadedImage,
                                                imgPath);
                                        bill.imagePath3 = imgPath;
                                        hasImg3 = true;
                                        bill.loaded_3 = true;
                                        dbService.updateBill(bill);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri,
                                            View view, int current, int total) {
                                        progress_3.setProgress(Math
                                                .round(100.0F * current / total));
                                    }
                                });

                    }
                } else {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath3, img_3,
                            options);
                    hasImg3 = true;
                }
            }
            // For non-residence bills, photo four is still loaded and its flag set, but its
            // container is hidden.
            if (!TextUtils.isEmpty(bill.imagePath4)) {
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_4.setVisibility(View.VISIBLE);
                } else {
                    linear_4.setVisibility(View.GONE);
                }
                if (Utils.isUrl(bill.imagePath4)) {
                    if (bill.loaded_4) {
                        imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath4,
                                img_4, options);
                        hasImg4 = true;
                    } else {
                        imageLoader.displayImage(bill.imagePath4, img_4, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        String imgPath = SDCardUtils
                                                .getImagePath(Constant.PHOTO_NAME_4,
                                                        mContext);
                                        ImageUtil.saveJpeg(loadedImage,
                                                imgPath);
                                        bill.imagePath4 = imgPath;
                                        hasImg4 = true;
                                        bill.loaded_4 = true;
                                        dbService.updateBill(bill);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri,
                                            View view, int current, int total) {
                                        progress_4.setProgress(Math
                                                .round(100.0F * current / total));
                                    }
                                });

                    }
                } else {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath4, img_4,
                            options);
                    hasImg4 = true;
                }
            }
            if (!TextUtils.isEmpty(bill.imagePath5)) {
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_5.setVisibility(View.VISIBLE);
                } else {
                    linear_5.setVisibility(View.GONE);
                }
                if (Utils.isUrl(bill.imagePath5)) {
                    if (bill.loaded_5) {
                        imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath5,
                                img_5, options);
                        hasImg5 = true;
                    } else {
                        imageLoader.displayImage(bill.imagePath5, img_5, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        String imgPath = SDCardUtils
                                                .getImagePath(Constant.PHOTO_NAME_5,
                                                        mContext);
                                        ImageUtil.saveJpeg(loadedImage,
                                                imgPath);
                                        bill.imagePath5 = imgPath;
                                        hasImg5 = true;
                                        bill.loaded_5 = true;
                                        dbService.updateBill(bill);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }

                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri,
                                            View view, int current, int total) {
                                        progress_5.setProgress(Math
                                                .round(100.0F * current / total));
                                    }
                                });

                    }
                } else {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath5, img_5,
                            options);
                    hasImg5 = true;
                }
            }
            if (!TextUtils.isEmpty(bill.imagePath6)) {
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_6.setVisibility(View.VISIBLE);
                } else {
                    linear_6.setVisibility(View.GONE);
                }
                if (Utils.isUrl(bill.imagePath6)) {
                    if (bill.loaded_6) {
                        imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath6,
                                img_6, options);
                        hasImg6 = true;
                    } else {
                        imageLoader.displayImage(bill.imagePath6, img_6, options,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                            View view, Bitmap loadedImage) {
                                        String imgPath = SDCardUtils
                                                .getImagePath(Constant.PHOTO_NAME_6,
                                                        mContext);
                                        ImageUtil.saveJpeg(loadedImage,
                                                imgPath);
                                        bill.imagePath6 = imgPath;
                                        hasImg6 = true;
                                        bill.loaded_6 = true;
                                        dbService.updateBill(bill);
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri,
                                            View view, int current, int total) {
                                        progress_6.setProgress(Math
                                                .round(100.0F * current / total));
                                    }
                                });

                    }
                } else {
                    imageLoader.displayImage(IMAGE_PREFIX + bill.imagePath6, img_6,
                            options);
                    hasImg6 = true;
                }
            }
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from the upload confirmation. It stamps time6, marks the bill as local and saves it
     * only if it has not been saved before; otherwise the upload button's updateBill has already
     * stored the new paths. The choice then decides whether photos go with the submit.
     */
    private ConfirmInterface confirmInterface = new ConfirmInterface() {
        @Override
        public void operation(boolean result) {
            bill.time6 = String.valueOf(System.currentTimeMillis());
            bill.isLocal = true;
            if (!bill.isSave) {
                dbService.saveBill(bill);
            }
            if (result) { // 上传所有
                uploadBillInfo(bill, true);
            } else {// 只上传文字，以后再同步照片
                uploadBillInfo(bill, false);
            }
        }
    };
    /**
     * Submits again with the user's choice, without saving the bill or stamping time6 again, since
     * the first attempt already did both.
     */
    private ConfirmInterface retryInterface = new ConfirmInterface() {
        @Override
        public void operation(boolean result) {
            // 重试
            if (result) { // 上传所有
                uploadBillInfo(bill, true);
            } else {// 只上传文字，以后再同步照片
                uploadBillInfo(bill, false);
            }
        }
    };
    /**
     * When confirmed, it tells any list to refresh and returns to MainActivity, clearing the
     * activities above it; when declined, the user stays on this screen.
     */
    private ConfirmInterface uploadSuccessInterface = new ConfirmInterface() {
        @Override
        public void operation(boolean result) {
            if (result) {
                sendBroadcast(new Intent(Constant.ACTION_INTENT_REFRESH_LISTVIEW));
                Intent mIntent = new Intent(FormFourActivity.this,
                        MainActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关闭MainActivity之上的Activity
                MyUtils.toLeftAnim(FormFourActivity.this, mIntent, true);
            }
        }
    };

    /**
     * Each camera button aims at its slot's fixed file, so retaking a slot's photo overwrites the
     * earlier file at the same path.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_1:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_1, this);
            takeShoot(lastPhotoPath, R.id.btn_1);
            break;
        case R.id.btn_2:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_2, this);
            takeShoot(lastPhotoPath, R.id.btn_2);
            break;
        case R.id.btn_3:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_3, this);
            takeShoot(lastPhotoPath, R.id.btn_3);
            break;
        case R.id.btn_4:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_4, this);
            takeShoot(lastPhotoPath, R.id.btn_4);
            break;
        case R.id.btn_5:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_5, this);
            takeShoot(lastPhotoPath, R.id.btn_5);
            break;
        case R.id.btn_6:
            lastPhotoPath = SDCardUtils
                    .getImagePath(Constant.PHOTO_NAME_6, this);
            takeShoot(lastPhotoPath, R.id.btn_6);
            break;
        case R.id.btn_left:
            MyUtils.toRightAnim(this);
            break;
        case R.id.btn_right:
            // Residence bills need all six photos; every other address type, including null, needs
            // only the first three.
            if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {

                if (!hasImg1 || !hasImg2 || !hasImg3 || !hasImg4 || !hasImg5
                        || !hasImg6) {
                    toShow(getString(R.string.please_set_all_photo));
                    return;
                }

            } else {
                if (!hasImg1 || !hasImg2 || !hasImg3) {
                    toShow(getString(R.string.please_set_all_photo));
                    return;
                }

            }

            // Closes a retry prompt still left open from a failed attempt, so it does not stay
            // open under the new confirmation.
            if (retryConfirmDialog != null && retryConfirmDialog.isShowing()) {
                retryConfirmDialog.dismiss();
            }
            confirmDialog.showDialog(null);
            // 更新图片路径
            if (bill.isSave) {
                // A bill saved earlier gets its current photo paths written now. An unsaved bill
                // is saved later by confirmInterface.
                dbService.updateBill(bill);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Prepares the target file and starts the camera, writing to that file. The button id is
     * passed as the request code so onActivityResult can tell which slot the result is for.
     */
    private void takeShoot(String path, int requestCode) {
        // Creates the folders first, because createNewFile below fails if the parent directory is
        // missing.
        String parent = new File(path).getParent();
        File fileParent = new File(parent);
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        // Stamps time5 only for the first capture on this activity instance; later captures leave
        // it alone.
        if (!isTookShoot) {
            bill.time5 = String.valueOf(System.currentTimeMillis());
            isTookShoot = true;
        }
        // On any failure here no camera is started, the slot stays unchanged and the error is shown.
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File mPhotoFile = new File(path);
            if (!mPhotoFile.exists()) {
                mPhotoFile.createNewFile();
            }
            // Because EXTRA_OUTPUT is set, the camera writes the full image to this file instead
            // of returning it in the result intent. That is why onActivityResult reads
            // lastPhotoPath and ignores data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            toShow(getString(R.string.occur_exception, e.getMessage()));
        }
    }

    /**
     * Handles a finished camera capture. A cancelled or failed capture changes nothing, though the
     * empty file takeShoot created stays on disk.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            File file = new File(lastPhotoPath);
            if (file.exists()) {
                // Shrinks the captured photo to the size set by Constant.PHOTO_WIDTH and
                // PHOTO_HEIGHT and overwrites the same file. This keeps the stored and uploaded
                // images small. If the file does not exist, this step is skipped, but the path is
                // still recorded and the slot still marked filled.
                Bitmap bitmap = ImageUtil.decodeBitmap(lastPhotoPath, Constant.PHOTO_WIDTH,
                        Constant.PHOTO_HEIGHT);
                ImageUtil.saveJpeg(bitmap, lastPhotoPath);
            }
            switch (requestCode) {
            case R.id.btn_1:
                linear_1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_1,
                        options);
                bill.imagePath1 = lastPhotoPath;

                break;
            case R.id.btn_2:
                linear_2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_2,
                        options);
                bill.imagePath2 = lastPhotoPath;
                break;
            case R.id.btn_3:
                linear_3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_3,
                        options);
                bill.imagePath3 = lastPhotoPath;
                break;
            case R.id.btn_4:
                // For non-residence bills, slots four to six can still record a photo, but their
                // containers stay hidden.
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_4.setVisibility(View.VISIBLE);
                } else {
                    linear_4.setVisibility(View.GONE);
                }
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_4,
                        options);
                bill.imagePath4 = lastPhotoPath;
                break;
            case R.id.btn_5:
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_5.setVisibility(View.VISIBLE);
                } else {
                    linear_5.setVisibility(View.GONE);
                }
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_5,
                        options);
                bill.imagePath5 = lastPhotoPath;
                break;
            case R.id.btn_6:
                if (bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE) {
                    linear_6.setVisibility(View.VISIBLE);
                } else {
                    linear_6.setVisibility(View.GONE);
                }
                imageLoader.displayImage(IMAGE_PREFIX + lastPhotoPath, img_6,
                        options);
                bill.imagePath6 = lastPhotoPath;
                break;
            default:
                break;
            }
            // Marks the slot filled; the upload check in onClick reads these flags.
            if (requestCode == R.id.btn_1) {
                hasImg1 = true;
            } else if (requestCode == R.id.btn_2) {
                hasImg2 = true;
            } else if (requestCode == R.id.btn_3) {
                hasImg3 = true;
            } else if (requestCode == R.id.btn_4) {
                hasImg4 = true;
            } else if (requestCode == R.id.btn_5) {
                hasImg5 = true;
            } else if (requestCode == R.id.btn_6) {
                hasImg6 = true;
            }
        }
    }

    /**
     * Receives the outcome of the submit request. On success, a dialog is shown only if the
     * request carried photos; a text-only success shows nothing here. On failure, the reason is
     * always shown, and a retry is offered only when photos were part of the request.
     */
    public void onUpdate(Event event, Request req) {
        switch (event) {
        case EVENT_SUBMIT_SUCCESS:
            // The cast relies on this activity registering as a listener only on ReqSubmitBill
            // requests, which uploadBillInfo does.
            reqSubmitBill = (ReqSubmitBill) req;
            if (reqSubmitBill.isHasPic()) {
                uploadSuccessDialog.showDialog(getString(R.string.upload_success));
            }
            break;
        case EVENT_SUBMIT_FAIL:
            this.toShow(req.getFailInfo());
            reqSubmitBill = (ReqSubmitBill) req;
            if (reqSubmitBill.isHasPic()) {
                retryConfirmDialog.showDialog(getString(R.string.again_upload_tip));
            }
            break;
        default:
            break;
        }
    }

    /**
     * @param uploadAll
     *            是否上传图片
     */
    private void uploadBillInfo(Bill bill, boolean uploadAll) {
        // Builds a new request for each attempt and registers this activity before doWork. This
        // way, a result that arrives at once still reaches onUpdate.
        reqSubmitBill = new ReqSubmitBill(this, dbService, bill, uploadAll);
        reqSubmitBill.addListener(this);
        reqSubmitBill.doWork();

    }
}
