/*
 * Builds a compose screen for a forum post that carries typed text with inline emoji, an optional
 * picture, or a recorded voice clip, and sends it as a multipart HTTP POST to Constant.Root_Url.
 * The constructor inflates the layout, reads the class id from the hosting DiscussMainActivity's
 * intent, themes the header by the stored "root" role and wires every button. Pictures arrive
 * through onActivityResult, which the host activity must forward, and then pass through a crop
 * step into the shared bitMap field. Both upload paths run on worker threads, store the reply in
 * strResult and post code 4643 (HTTP 200) or 17 (failure) to the main-thread handler. On 4643 the
 * handler resets the form, shows the server message and returns to the discussion list, so
 * setViewChangeListener must be called before a send or a back tap.
 */
package com.example.wk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.R;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.Send;
import com.pocketdigi.utils.FLameUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题发布页面
 */
public class DiscussAddView extends RelativeLayout {

    /**
     * Class id taken from the launching intent's "id" extra, 0 when the extra is absent; it is
     * sent as classId only for roles 1 and 0.
     */
    private int ids;
    private RelativeLayout rback;
    private ImageView expression;
    private ImageView photo;
    private ImageView voice;
    private ImageView says;
    private EditText discuss;
    private TextView discusssend;
    private RelativeLayout top;
    private ViewChangeListener viewChangeListener;

    private Context ctx;

    private BaseTalkView baseTalk;
    private Calendar calendar;

    // 调用照相机返回图片文件
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    /**
     * One file URI shared by several steps: the camera writes its photo here, and on API 14+ the
     * crop also writes its output here, which setBitmap then decodes.
     */
    private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Request codes; onActivityResult switches on these three values to route each returning
     * activity result.
     */
    private final int CAMERA_WITH_DATA = 1001;
    // 用来标识请求gallery的activity
    private final int PHOTO_PICKED_WITH_DATA = 1002;
    // 拍照后剪裁
    private final int CROP_PICTURE = 1003;
    /**
     * Picture attached to the next text post; null means no picture. The back button, clear() and
     * a successful send reset it to null.
     */
    public Bitmap bitMap = null;
    /**
     * Filled by the upload worker thread before it sends code 4643 and read by the handler on the
     * main thread, so the write must stay ahead of sendMessage.
     */
    private String strResult;
    public String img_path = "";
    public boolean hasImage;

    /**
     * Kept as a field so the grid's item click listener can dismiss the same dialog it was opened
     * from.
     */
    private Dialog builder;

    public static int id;

    // 表情栏
    private int[] imageIds = new int[86];
    private DecimalFormat df = new DecimalFormat("0.#");

    /**
     * Fetched once from the application context when the view is built; hide() uses it to close
     * the keyboard.
     */
    InputMethodManager imm = (InputMethodManager) AppApplication.getIns().getSystemService(
            Context.INPUT_METHOD_SERVICE);

    /**
     * Builds a fresh dialog on every tap of the emoji button; createGridView fills imageIds before
     * the click listener can fire, which the listener depends on.
     */
    private void createExpressionDialog() {
        builder = new Dialog(ctx);
        GridView gridView = createGridView();

        builder.setContentView(gridView);
        builder.setTitle("默认表情");
        builder.show();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {

                // The grid has 85 cells (positions 0 to 84) and the array holds 86 slots, so the
                // modulo leaves the position unchanged and always indexes a slot createGridView
                // has written.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        imageIds[arg2 % imageIds.length]);
                ImageSpan imageSpan = new ImageSpan(ctx, bitmap);
                String str;
                // Rebuilds the same three-digit code the grid used to find the drawable: position
                // 0 gives "f001", position 8 gives "f009", position 9 gives "f010", position 84
                // gives "f085".
                if (arg2 < 9) {
                    str = "f00" + (arg2 + 1);
                } else {
                    str = "f0" + (arg2 + 1);
                }
                SpannableString spannableString = new SpannableString(str);
                // Every code is exactly four characters, so the span over 0 to 4 covers the whole
                // code; the EditText shows the picture while its text still holds the code, which
                // numToExpression converts when the post is sent.
                spannableString.setSpan(imageSpan, 0, 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                discuss.append(spannableString);
                builder.dismiss();
            }
        });

    }

    /**
     * Looks up drawable ids by name through reflection on R.drawable and caches them in imageIds
     * for the click handler.
     */
    @SuppressWarnings({ "deprecation" })
    private GridView createGridView() {
        GridView view = new GridView(ctx);
        // 新建List
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        // Builds 85 cells, named f001 through f085.
        for (int i = 0; i < 85; i++) {
            int j;
            try {
                // 将资源文件的图片，转化为imageview

                if (i < 9) {
                    // get(null) reads the static int field, and parsing its string form turns the
                    // boxed value back into a resource id.
                    j = Integer.parseInt(R.drawable.class.getDeclaredField("f00" + (i + 1))
                            .get(null).toString());

                    imageIds[i] = j;
                } else {

                    j = Integer.parseInt(R.drawable.class.getDeclaredField("f0" + (i + 1))
                            .get(null).toString());
                    imageIds[i] = j;
                }

            } catch (NumberFormatException e1) {
                // When a lookup fails, imageIds[i] keeps its old value, 0 on the first build or
                // the id from an earlier build, and that value is still put into the cell.
                e1.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // 存入HashMap
            Map<String, Object> listItem = new HashMap<String, Object>();
            // The "image" key must match the adapter's from-array, which binds it to R.id.image in
            // the cell layout.
            listItem.put("image", imageIds[i]);
            listItems.add(listItem);
        }
        // 填充适配器
        SimpleAdapter simpleAdapter = new SimpleAdapter(ctx, listItems,
                R.layout.team_layout_single_expression_cell,
                new String[] { "image" }, new int[] { R.id.image });
        view.setAdapter(simpleAdapter);
        // With six columns the 85 cells fill 14 full rows plus one cell on a fifteenth row.
        view.setNumColumns(6);
        view.setBackgroundColor(Color.rgb(214, 211, 214));
        view.setHorizontalSpacing(1);
        view.setVerticalSpacing(1);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * 构造方法
     */
    public DiscussAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        LayoutInflater.from(context).inflate(R.layout.discussadd, this);
        // The cast requires the hosting context to be a DiscussMainActivity; any other context
        // throws ClassCastException here.
        ids = ((DiscussMainActivity) ctx).getIntent().getIntExtra("id", 0);
        rback = (RelativeLayout) findViewById(R.id.rback);
        discusssend = (TextView) findViewById(R.id.discusssend);
        expression = (ImageView) findViewById(R.id.expression);
        photo = (ImageView) findViewById(R.id.photo);
        voice = (ImageView) findViewById(R.id.voice);
        // The tag records the input mode: "0" is text mode and "1" is voice mode; the voice
        // button's listener reads and flips it.
        voice.setTag("0");
        says = (ImageView) findViewById(R.id.says);
        discuss = (EditText) findViewById(R.id.discussadd_discuss);
        top = (RelativeLayout) findViewById(R.id.top);
        // Shows the recording dialog and captures the audio; the says touch listener drives it
        // through start, hint and finish calls.
        baseTalk = new BaseTalkView(ctx);
        // The "root" role picks a colour scheme for the back button, header and send button; a
        // role other than 2, 1 or 0 keeps the layout's defaults and gets no press feedback.
        if (ConfigApp.getConfig().getInt("root", 0) == 2) {
            rback.setBackgroundResource(R.drawable.bt4);
            top.setBackgroundResource(R.drawable.bg1);
            discusssend.setBackgroundResource(R.drawable.button_student_selector);
            // Swaps the inner back image while pressed; returning false lets the event go on to
            // rback's click listener.
            rback.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        arg0.findViewById(R.id.back)
                                .setBackgroundResource(R.drawable.bt4_1);
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        arg0.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.bt4);
                    }
                    return false;
                }
            });
        } else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
            rback.setBackgroundResource(R.drawable.ls_bt4);
            top.setBackgroundResource(R.drawable.ls_bg1);
            discusssend.setBackgroundResource(R.drawable.button_teacher_selector);
            rback.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        arg0.findViewById(R.id.back)
                                .setBackgroundResource(R.drawable.ls_bt4_1);
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        arg0.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.ls_bt4);
                    }
                    return false;
                }
            });
        } else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
            rback.setBackgroundResource(R.drawable.yz_bta7);
            top.setBackgroundResource(R.drawable.yz_bg1);
            discusssend.setBackgroundResource(R.drawable.button_head_selector);
            rback.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        arg0.findViewById(R.id.back)
                                .setBackgroundResource(R.drawable.yz_bta7_2);
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        arg0.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.yz_bta7);
                    }
                    return false;
                }
            });
        }
        // Leaves the screen and discards the draft the same way clear() does, so the next visit
        // starts empty.
        rback.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                viewChangeListener.showDiscuss();
                bitMap = null;
                photo.setImageResource(R.drawable.discuss_photo_selector);
                discuss.setText("");
                hide(discuss);
            }
        });
        expression.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                createExpressionDialog();
            }
        });
        photo.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // 点击选择照片时置为false
                AppApplication.getIns().setIsHead(false);
                ((BaseActivity) ctx).selectPhoto();
            }
        });
        // Press-and-hold recording: DOWN starts recording, MOVE shows a cancel or confirm hint,
        // and UP finishes, either discarding or uploading the clip.
        says.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                calendar = Calendar.getInstance();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    says.setBackgroundResource(R.drawable.luantan_addsel_10);
                    baseTalk.initDialogAndStartRecord();
                    calendar.getTimeInMillis();
                    Log.i("onTouch", "ACTION_DOWN");
                    // Returning true on DOWN claims the gesture so the view keeps receiving the
                    // MOVE and UP events.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    says.setBackgroundResource(R.drawable.luantan_add_10);
                    // A negative y means the finger was released above the button's top edge,
                    // which counts as a cancel.
                    if (event.getY() < 0) {
                        baseTalk.finishRecord(new Send() {

                            public void onFinish(String pathName, boolean b,
                                    int voiceLen) {
                                // Cancel path: the raw recording is deleted and nothing is
                                // uploaded.
                                File file = new File(pathName);

                                if (file.exists()) {
                                    file.delete();
                                }
                                // Duration 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(ctx, "发送取消", 0).show();

                            }
                        });
                        return false;
                    }
                    Log.i("ACTION_UP", "x: " + event.getX() + " y: " + event.getY());
                    baseTalk.finishRecord(new Send() {
                        public void onFinish(final String pathName, boolean b,
                                final int voiceLen) {
                            // Only a recording that actually exists is encoded and sent; otherwise
                            // the release does nothing.
                            File file = new File(pathName);
                            if (file.exists()) {
                                // MP3 encoding runs off the main thread; every clip is written to
                                // the same fixed path.
                                new Thread() {
                                    public void run() {
                                        File oldMp3 = new File("/mnt/sdcard/WK/Voice/" + "/rawtomp3.mp3");
                                        // The previous output is deleted first so the exists check
                                        // after encoding cannot pick up an older clip.
                                        if (oldMp3.exists()) {
                                            oldMp3.delete();
                                        }
                                        FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
                                        lameUtils.raw2mp3(pathName,
                                                "/mnt/sdcard/WK/Voice/" + "/rawtomp3.mp3");

                                        // Moves back to the main thread, because requeSendVoice
                                        // reads the EditText and shows the progress dialog.
                                        handler.post(new Runnable() {

                                            public void run() {
                                                File file = new File("/mnt/sdcard/WK/Voice/"
                                                        + "/rawtomp3.mp3");
                                                if (file.exists()) {
                                                    // The recorded length is sent as a string in the
                                                    // voiceLength field.
                                                    requeSendVoice("/mnt/sdcard/WK/Voice/"
                                                            + "/rawtomp3.mp3", voiceLen + "");
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    });
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.i("ACTION_MOVE", "x: " + event.getX() + " y: " + event.getY());
                    // Same rule as on release: above the top edge shows the cancel hint, otherwise
                    // the confirm hint.
                    if (event.getY() < 0) {
                        baseTalk.showCancle();
                    } else {
                        baseTalk.showSure();
                    }
                }
                return true;
            }
        });
        // Toggles between text and voice mode; entering voice mode clears the typed text, hides
        // the keyboard and shows the hold-to-talk button, and leaving makes it INVISIBLE, so it
        // still takes up its space.
        voice.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                if (voice.getTag().equals("0")) {
                    voice.setTag("1");
                    voice.setBackgroundResource(R.drawable.luantan_add_09);
                    says.setVisibility(View.VISIBLE);
                    discuss.setText("");
                    hide(discuss);
                } else {
                    voice.setTag("0");
                    voice.setBackgroundResource(R.drawable.luantan_add_03);
                    says.setVisibility(View.INVISIBLE);
                }
            }
        });
        discusssend.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                // The send button posts only text and picture; voice clips are sent from the says
                // button's release.
                uploadPhoto();
            }
        });
    }

    /**
     * @param viewChangeListener
     *                            the viewChangeListener to set
     */
    public void setViewChangeListener(ViewChangeListener viewChangeListener) {
        // Must be set before the back button is tapped or a send succeeds, because both call
        // showDiscuss on it.
        this.viewChangeListener = viewChangeListener;
    }

    /**
     * Resets the attachment, preview, text and keyboard, the same reset the back button and a
     * successful send perform, without leaving the screen.
     */
    public void clear() {
        bitMap = null;
        photo.setImageResource(R.drawable.discuss_photo_selector);
        discuss.setText("");
        hide(discuss);
    }

    /** 拍照 */
    private void doTakePhoto() {
        // Starts the camera with EXTRA_OUTPUT set to cameraImgUri so the full photo goes to that
        // file; the result returns as CAMERA_WITH_DATA. If launching throws, nothing happens.
        try {
            // 利用系统自带的相机应用:拍照
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);

            // activityForResult
            ((Activity) ctx).startActivityForResult(intentFromCapture,
                    CAMERA_WITH_DATA);
        } catch (Exception e) {
        }
    }

    /** 从本地获取图片 */
    private void doSelectImageFromLoacal() {
        // Opens the gallery picker; the chosen image's URI comes back in the result intent under
        // PHOTO_PICKED_WITH_DATA.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // activityForResult
        ((Activity) ctx).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Square (1:1) crop to the given size that writes back over the source URI and also asks
        // for the bitmap in the result; the caller picks the request code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);// 若为false则表示不返回数据
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    /**
     * A View receives no activity results itself, so the host must forward them; cancelled or
     * failed results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // Camera and gallery results both go through startPhotoZoom, and only its CROP_PICTURE
        // result sets the picture.
        case CAMERA_WITH_DATA:
            // 照相机程序返回的,剪裁
            startPhotoZoom(cameraImgUri);
            break;
        case PHOTO_PICKED_WITH_DATA:
            // A gallery result without data or without a URI is dropped silently.
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    startPhotoZoom(fileUri);
                }
            }
            break;
        case CROP_PICTURE:
            setBitmap(data);
            break;
        default:
            break;
        }
    }

    public void setBitmap(Intent data) {
        // This split must match startPhotoZoom: below API 14 the crop hands back data in the
        // intent, while from 14 on it was told to write to cameraImgUri, which is decoded here.
        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
            if (data == null) {
                return;
            }
            Uri uri = null;
            Bitmap lbitmap = null;
            Bundle extra = data.getExtras();
            if (extra != null) {
                // First choice is the bitmap in the "data" extra; if it is missing, the file
                // behind the result URI's path is decoded instead.
                lbitmap = (Bitmap) extra.get("data");
                if (lbitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                }
            }
            if (lbitmap == null) {
                uri = data.getData();
                if (uri != null) {
                    lbitmap = BitmapFactory.decodeFile(uri.getPath());
                }
            }
            bitMap = lbitmap;
        } else {
            Bitmap lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
            bitMap = lbitmap;
        }
        // bitMap can be null here when every decode failed, and the preview then shows that same
        // state.
        photo.setImageBitmap(bitMap);
    }

    /**
     * Requests a crop sized by the app's pixel class: classes 1 and 2 ask for 720x1280 and any
     * other value asks for 400x800, with scaling enabled.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");

        // outputX,outputY 是剪裁图片的宽高
        if (AppApplication.getIns().getPixels() == 2) {
            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 1280);
        } else if (AppApplication.getIns().getPixels() == 1) {
            intent.putExtra("outputX", 720);
            intent.putExtra("outputY", 1280);
        } else {
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 800);
        }

        intent.putExtra("scale", true);
        // Below API 14 the crop overwrites the source and returns data; from 14 on it writes to
        // cameraImgUri and returns none, which is what setBitmap expects.
        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
            // 获取裁剪后的图片数据
            intent.putExtra("output", uri);
            intent.putExtra("return-data", true);
        } else {
            intent.putExtra("output", cameraImgUri);
            intent.putExtra("return-data", false);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity) ctx).startActivityForResult(intent, CROP_PICTURE);

    }

   

    @SuppressLint("HandlerLeak")
    private void uploadPhoto() {
        hide(discuss);
        if (bitMap == null && "".equals((discuss.getText().toString().trim()))) {
            Toast.makeText(((DiscussMainActivity) ctx).getBaseContext(), "发送信息为空!", 0)
                    .show();
        } else if (DeviceUtil.isNetworkConnected(ctx)) {
            ((BaseActivity) ctx).disProgress();
            ((BaseActivity) ctx).showProgress();
            // The worker thread only builds and sends the request; all view updates go through the
            // handler.
            new Thread() {
                public void run() {

                    Message msg = new Message();
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost httppost = new HttpPost(Constant.Root_Url);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The user id is 0 when none has been stored.
                        map.put("userInformationId", String.valueOf(ConfigApp
                                .getConfig().getInt("userid", 0)));
                        // classId is sent only for roles 1 and 0, as the id from the launching
                        // intent. Role 2 posts with no classId.
                        if (ConfigApp.getConfig().getInt("root", 0) == 1) {
                            map.put("classId", String.valueOf(ids));
                        } else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
                            map.put("classId", String.valueOf(ids));
                        }
                        map.put("schoolId", String.valueOf(ConfigApp.getConfig()
                                .getInt("schoolId", 0)));
                        // Turns the inline emoji codes back into the text form the server expects.
                        map.put("content", ExpressionUtils
                                .numToExpression(discuss.getText().toString()));
                        map.put("isVoice", "0");
                        map.put("action_flag", "forumPost");

                        MultipartEntity reqEntity = new MultipartEntity();

                        // Each field goes in as a UTF-8 StringBody so non-ASCII text keeps its
                        // encoding.
                        for (String key : map.keySet()) {

                            String paramValue = String.valueOf(map.get(key));
                            reqEntity.addPart(key, new StringBody(paramValue,
                                    Charset.forName("UTF-8")));
                        }
                        // The picture is compressed to JPEG at quality 50 and sent as part "file",
                        // named with the current time in milliseconds.
                        if (bitMap != null) {// 有图片时加入图片
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            bitMap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                            byte[] bytes = os.toByteArray();
                            ByteArrayBody arrayBody = new ByteArrayBody(bytes,
                                    System.currentTimeMillis() + ".jpg");
                            reqEntity.addPart("file", arrayBody);

                        }

                        httppost.setEntity(reqEntity);
                        HttpResponse httpResponse = httpClient
                                .execute(httppost);
                        // Only HTTP 200 counts as success; any other status, like an exception,
                        // ends in code 17 and the timeout dialog.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());

                            msg.what = 4643;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 17;
                        handler.sendMessage(msg);
                    } finally {
                        // Shuts the client down on every outcome, since a new client is made for
                        // each upload.
                        httpClient.getConnectionManager().shutdown();
                    }
                };

            }.start();
        } else {
            ((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
        }
    }

    @SuppressLint("HandlerLeak")
    private void requeSendVoice(final String path, final String time) {
        if (DeviceUtil.isNetworkConnected(ctx)) {
            ((BaseActivity) ctx).disProgress();
            ((BaseActivity) ctx).showProgress();
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        HttpPost postMethod = new HttpPost(Constant.Root_Url);
                        MultipartEntity mpEntity = new MultipartEntity();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userInformationId", String.valueOf(ConfigApp
                                .getConfig().getInt("userid", 0)));
                        if (ConfigApp.getConfig().getInt("root", 0) == 1) {
                            map.put("classId", String.valueOf(ids));
                        } else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
                            map.put("classId", String.valueOf(ids));
                        }
                        map.put("schoolId", String.valueOf(ConfigApp.getConfig()
                                .getInt("schoolId", 0)));
                        map.put("content", ExpressionUtils
                                .numToExpression(discuss.getText().toString()));

                        map.put("isVoice", "1");
                        map.put("voiceLength", time);
                        map.put("action_flag", "forumPost");

                        if (map != null) {
                            for (String key : map.keySet()) {

                                String paramValue = String.valueOf(map.get(key));
                                mpEntity.addPart(key, new StringBody(paramValue,
                                        Charset.forName("UTF-8")));
                            }
                        }
                        // A missing file still produces a post, just without the audio part.
                        if (path != null) {// 加入语音文件
                            File file = new File(path);
                            if (file.exists()) {
                                ContentBody cbFile = new FileBody(file);
                                mpEntity.addPart("img", cbFile);
                            }
                        }
                        postMethod.setEntity(mpEntity);

                        HttpResponse httpResponse = httpClient
                                .execute(postMethod);
                        // 判断是否请求成功
                        if (httpResponse.getStatusLine()
                                .getStatusCode() == HttpStatus.SC_OK) {
                            // 获得响应信息
                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());
                            System.out.println(strResult);
                           
                            // Reuses the success code of uploadPhoto, so a voice post gets the
                            // same reset and navigation.
                            msg.what = 4643;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 17;
                        handler.sendMessage(msg);
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                };
            }.start();
        }
    }

    /**
     * Created in a field initializer while the view is being built, so it binds to the looper of
     * the thread building the view and runs its messages there.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // On success the draft is reset first, so the form is cleared even if the reply cannot
            // be parsed.
            if (msg.what == 4643) {
                bitMap = null;
                photo.setImageResource(R.drawable.discuss_photo_selector);
                discuss.setText("");
                hide(discuss);
                try {

                    JSONObject jo = new JSONObject(strResult);
                    // getBoolean and getString throw JSONException when "succ" or "message" is
                    // missing, which skips only the toast; progress dismissal and navigation still
                    // follow.
                    Boolean succ = jo.getBoolean("succ");

                    String message = jo.getString("message");
                    System.out.println(succ);
                    
                    Toast.makeText(((DiscussMainActivity) ctx).getBaseContext(),
                            message, 0).show();
                    if (succ) {

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ((BaseActivity) ctx).disProgress();
                // Goes back to the discussion list and notifies DiscussMainActivity through its
                // static sendHandlerMessage with 273 and 1.
                viewChangeListener.showDiscuss();
                DiscussMainActivity.sendHandlerMessage(273,
                        1);
            } else if (msg.what == 17) {
                ((BaseActivity) ctx).disProgress();
                ((BaseActivity) ctx).showDialog("请求超时！");
            }
        }
    };

    public void hide(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置图片
     */

    public void setBitMap1(Bitmap bitMap) {
        // Sets the attachment and its preview together, the same pair setBitmap updates, without
        // going through the crop flow.
        this.bitMap=bitMap;
        photo.setImageBitmap(bitMap);
    }
}
