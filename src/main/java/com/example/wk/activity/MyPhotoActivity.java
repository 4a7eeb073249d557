/*
 * Shows an ImageGridFragment3 as the whole screen and forwards its callbacks: a photo request
 * calls the inherited selectPhoto, a finish request ends the activity, and a bitmap passed to
 * getSelBitmap goes back to the fragment.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.example.wk.logic.MyLogic;

public class MyPhotoActivity extends BaseActivity{

  private ImageGridFragment3 fragment3;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The fragment is rebuilt below with its callback, so saved fragment state is not restored.
    super.onCreate(null);

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    fragment3 = new ImageGridFragment3(new ImageGridFragment3.CallBack(){

      @Override
      public void onselectPhoto() {
        selectPhoto();
      }

      @Override
      public void onfinish() {
        finish();
      }
      
    });
    ft.add(android.R.id.content, fragment3);
    ft.commit();
  }
  
  public void clear()
  {
    // Resets the shared photo list held by MyLogic to null.
    MyLogic.getIns().setPhotos(null);
  }

  @Override
  public void getSelBitmap(Bitmap bitmap) {
    fragment3.getSelBitmap(bitmap);
  }
}
