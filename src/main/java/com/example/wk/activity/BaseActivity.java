/*
 * Base for activities that share one alert dialog, one progress dialog and a photo-picking flow.
 * selectPhoto offers camera or gallery. The camera writes to image.jpg in external storage, and
 * the gallery returns a content Uri. onActivityResult decodes either one after a 500 ms delay and
 * hands a scaled bitmap to the subclass's getSelBitmap. When AppApplication's head flag is set,
 * the bitmap is first stored in AppApplication and CropPictureActivity runs; its CROP_PHOTO result
 * then delivers the bitmap. onStop closes both dialogs.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.example.wk.activity.imageutil.CompressImageUtil;
import com.example.wk.application.AppApplication;

import java.io.File;
import java.io.InputStream;

public abstract class BaseActivity extends FragmentActivity
{
	/**
	 * Held until disDJialog clears it. While it is set, both showDialog overloads show nothing.
	 */
	private Dialog alertDialog;
	/**
	 * At most one progress dialog is referenced at a time, because showProgress dismisses the
	 * previous one first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Request codes for startActivityForResult. CROP_PHOTO is also visible to subclasses.
	 */
	private static final int CAMERA_WITH_DATA = 1001;
	private static final int PHOTO_PICKED_WITH_DATA = 1002;
	protected static final int CROP_PHOTO = 1003;
	
	protected void onCreate(android.os.Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public void onConfigurationChanged(android.content.res.Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds and shows an alert only when none is held. With isTrue it adds a positive button with
	 * no listener, so pressing it just closes the dialog. Exceptions while building or showing are
	 * swallowed.
	 */
	public void showDialog(String txt, boolean isTrue)
	{
		try 
		{
			if(alertDialog==null)
			{
				if(isTrue)
				{
					alertDialog = new AlertDialog.Builder(this).setMessage(txt).setPositiveButton("确定", null).create();
				}
				else
				{
					alertDialog = new AlertDialog.Builder(this).setMessage(txt).create();	
				}
				alertDialog.show();
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Same as showDialog(txt, false): a message with no buttons.
	 */
	public void showDialog(String txt)
	{
		try 
		{
			if(alertDialog==null)
			{
				alertDialog = new AlertDialog.Builder(this).setMessage(txt).create();
				alertDialog.show();
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	
	public void showProgress() 
	{
		try
		{
			// Dismissing first keeps repeated calls from leaving an earlier dialog on screen with
			// no field pointing at it.
			disProgress();
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在发送请求…");
			// The user can cancel it, but the field keeps pointing at it until disProgress runs.
			progressDialog.setCancelable(true);
			progressDialog.show();
		} 
		catch (Exception e)
		{
	
		}
	}

	public void showProgress(String txt) 
	{
		try
		{
			disProgress();
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage(txt);
			progressDialog.setCancelable(true);
			progressDialog.show();
		} 
		catch (Exception e)
		{
	
		}
	}

	/**
	 * Nulling the field lets the next showDialog build a new alert.
	 */
	public void disDJialog() 
	{
		if (alertDialog != null) 
		{
			alertDialog.dismiss();
			alertDialog.cancel();
			alertDialog = null;
		}
	}
	
	public void disProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Closes both dialogs before the activity stops. Any exception is dropped, so super.onStop
	 * always runs.
	 */
	protected void onStop() 
	{
		try
		{
			disDJialog();
			disProgress();
		} 
		catch (Exception e)
		{
			
		}
		super.onStop();
	}
	
	/**
	 * Receives the final scaled bitmap from the camera, gallery or crop branch. It is called on
	 * the main thread from a posted Runnable.
	 */
	public abstract void getSelBitmap(Bitmap bitmap);
	
	/**
	 * Each branch runs its work 500 ms later on the main thread. resultCode is consulted only by
	 * the camera branch; the branches go by requestCode and by whether a bitmap decodes.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{  
		switch (requestCode) 
		{  
			case CAMERA_WITH_DATA:
				// A cancelled or failed capture skips the decode but still reaches
				// super.onActivityResult below.
				if(resultCode != RESULT_OK) break;
				new Handler().postDelayed(new Runnable()
				{
					public void run() 
					{
						try
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inInputShareable = true;
							options.inPurgeable = true;
				            options.inPreferredConfig=Bitmap.Config.RGB_565;
							// Reads the same file that doTakePhoto2 asked the camera to write.
							// RGB_565 uses 2 bytes per pixel instead of 4.
							Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/image.jpg", options);
							if(bitmap != null)
							{
								// With the head flag set, an unrotated scaled copy goes to
								// AppApplication for CropPictureActivity. Its result comes back as
								// CROP_PHOTO.
								if(AppApplication.getIns().getIsHead())
								{
									AppApplication.getIns().setBitmap(CompressImageUtil.getSmallBitmap(bitmap, 0));
									Intent intent = new Intent(BaseActivity.this,CropPictureActivity.class);
							    	startActivityForResult(intent, CROP_PHOTO);
								}
								else
								{
									// Otherwise the rotation read from image.jpg is passed to
									// getSmallBitmap, and clearSdcardCache runs after delivery.
									int degree = CompressImageUtil.readPictureDegree(Environment.getExternalStorageDirectory()+"/image.jpg");
									getSelBitmap(CompressImageUtil.getSmallBitmap(bitmap, degree));
									CompressImageUtil.clearSdcardCache();
								}
							}
						}
						catch (Exception e) 
						{
							
						}
					}
				}, 500);
			    break;  
			case PHOTO_PICKED_WITH_DATA:
				if(data != null)
				{
					new Handler().postDelayed(new Runnable()
					{
						public void run() 
						{
							Uri uri = data.getData();
							if(uri != null)
							{
								try
								{
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = false;
									options.inInputShareable = true;
									options.inPurgeable = true;
						            options.inPreferredConfig=Bitmap.Config.RGB_565;
						            // The finally block closes the stream even if decoding throws.
						            // A null bitmap means nothing is delivered.
						            InputStream is = getContentResolver().openInputStream(uri);
						            Bitmap resizeBmp;
						            try
						            {
						            	resizeBmp = BitmapFactory.decodeStream(is, null, options);
						            }
						            finally
						            {
						            	if(is != null)
						            	{
						            		is.close();
						            	}
						            }
						            if(resizeBmp != null)
						            {
						            	if(AppApplication.getIns().getIsHead())
										{
											AppApplication.getIns().setBitmap(CompressImageUtil.getSmallBitmap(resizeBmp, 0));
											Intent intent = new Intent(BaseActivity.this,CropPictureActivity.class);
									    	startActivityForResult(intent, CROP_PHOTO);
										}
										else
										{
											// Gallery images are always scaled with rotation 0.
											getSelBitmap(CompressImageUtil.getSmallBitmap(resizeBmp, 0));
										}
									}
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						}
					}, 500);
					break;
				}
				// nothing was picked: leave without passing the result on
				return;
		    case CROP_PHOTO:
				// Runs whatever resultCode is. It takes the bitmap held by AppApplication and the
				// rotation read from image.jpg.
				new Handler().postDelayed(new Runnable()
				{
					public void run() 
					{
						try
						{
							int degree = CompressImageUtil.readPictureDegree(Environment.getExternalStorageDirectory()+"/image.jpg");
							getSelBitmap(CompressImageUtil.getSmallBitmap(AppApplication.getIns().getBitmap(), degree));
							CompressImageUtil.clearSdcardCache();
						}
						catch (Exception e) 
						{
							
						}
					}
				}, 500);
			    break;  
			default:
				break;  
		}  
		super.onActivityResult(requestCode, resultCode, data);  
	}  
	
	private void doTakePhoto2()
	{
		try 
		{  
			// EXTRA_OUTPUT makes the camera app save the photo to image.jpg in the external
			// storage root, the path that onActivityResult reads back. If no camera app exists,
			// the exception is only logged.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));  
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
			startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);  
		} 
		catch (ActivityNotFoundException e) 
		{  
			e.printStackTrace();  
		}  
	}  
   
	private void doSelectImageFromLoacal2()
	{  
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);  
		openAlbumIntent.setType("image/*");  
		startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);  
	}
	
	public void selectPhoto()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this); 
		// Item 0 of picture_group starts the camera and item 1 the gallery. Item 0 is preselected,
		// and the dialog closes after any tap.
		String[] picture=getResources().getStringArray(R.array.picture_group);
		builder.setTitle("选择图片");
		builder.setSingleChoiceItems(picture,0,new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				switch (whichButton) 
				{
					case 0:
					   doTakePhoto2();
					   break;
					case 1:
					   doSelectImageFromLoacal2();
					   break;
					default:
					   break;
				}
				dialog.dismiss(); 
			}
		});
		builder.create().show();
	}
}
