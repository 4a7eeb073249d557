/*
 * Shows one person's profile (name, sex, birthday, phone, courses, sign, avatar, up to three
 * photos and a like count) and lets the user like, call, open photos, write a letter or go back.
 * Whose profile is shown is read from the shared static Constant.topType plus MainLogic's position
 * indices into InfoLogic's or MainLogic's lists, so these must be set before request() runs.
 * request() and the like tap each post a form to Constant.Root_Url on a new thread. That thread
 * only hands the reply text to handler, which parses the JSON and updates views on the thread that
 * built the view. The stored root setting picks the header skin, who may like, and which back
 * listener is used.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.MyLettrerActivity;
import com.example.wk.activity.MyPhotoActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.logic.MyViewChangeListener;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.AsynImageLoader.ImageCallback;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoView extends RelativeLayout {

	/**
	 * Cast to BaseActivity for progress, dialogs and starting activities, so this view must be
	 * inflated inside a BaseActivity.
	 */
	private Context ctx;
	private RelativeLayout top,photo1Frame,photo2Frame,photo3Frame,wordrel,toprel,sayrel;
	private RelativeLayout rback,photoFrame,telrel;
	private TextView wk,birthdaycontent,telcontent,namecontent,sexcontent,wordcontent,top_num,coursecontent;
	private ImageView head,photo1,photo2,photo3,top_img;
	/**
	 * One loader serves the avatar and all three photo slots.
	 */
	private AsynImageLoader abl;
	/**
	 * The back click picks one of these four by Constant.topType (and, for "top", by root). None
	 * is null-checked, so the setter for the path in use must be called before back is tapped.
	 */
	private ViewChangeListener viewChangeListener;
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private InfoViewChangeListener infoViewChangeListener;

	public TeacherInfoView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// Inflates into this view itself, so the findViewById calls below resolve its own
		// children.
		LayoutInflater.from(context).inflate(R.layout.teacherinfo, this);

		abl = new AsynImageLoader();

		rback = (RelativeLayout) findViewById(R.id.rback);
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);

		head = (ImageView) findViewById(R.id.head);
		namecontent = (TextView) findViewById(R.id.name);
		photoFrame = (RelativeLayout) findViewById(R.id.photoFrame);
		photo1Frame = (RelativeLayout) findViewById(R.id.photo1Frame);
		photo2Frame = (RelativeLayout) findViewById(R.id.photo2Frame);
		photo3Frame = (RelativeLayout) findViewById(R.id.photo3Frame);
		telrel = (RelativeLayout) findViewById(R.id.telrel);
		sexcontent = (TextView) findViewById(R.id.sexcontent);
		birthdaycontent = (TextView) findViewById(R.id.birthdaycontent);
		coursecontent = (TextView) findViewById(R.id.coursecontent);
		telcontent = (TextView) findViewById(R.id.telcontent);
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo3 = (ImageView) findViewById(R.id.photo3);

		sayrel = (RelativeLayout) findViewById(R.id.sayrel);

		top_num = (TextView) findViewById(R.id.top_num);
		top_img = (ImageView) findViewById(R.id.top_img);
		wordrel = (RelativeLayout) findViewById(R.id.wordrel);
		wordcontent = (TextView) findViewById(R.id.wordcontent);
		toprel = (RelativeLayout) findViewById(R.id.toprel);

		// Swaps the like icon between pressed and normal art on down and up. Returning false lets
		// the same touch reach the click listener below.
		toprel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.top_img).setBackgroundResource(
							R.drawable.geren_icosel_08);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.top_img).setBackgroundResource(
							R.drawable.geren_ico_08);
				}
				return false;
			}
		});

		toprel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only roots other than 0 (the default when unset) send a like; with root 0 a tap
				// only swaps the icon.
				if (ConfigApp.getConfig().getInt("root", 0) != 0) {
					if (DeviceUtil.isNetworkConnected(ctx)) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();

						new Thread() {
							@Override
							public void run() {
								// The Message is built before the try, so success, a bad status
								// and an exception each send one message to handler.
								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(Constant.Root_Url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								// The liker is the logged-in user from the stored "userid" (0 if
								// unset). respondentsId is the person shown, picked by
								// Constant.topType; "commit" indexes with getCposition while the
								// other cases use getPosition.
								param.add(new BasicNameValuePair(
										"userInformationId", String.valueOf(ConfigApp
												.getConfig().getInt("userid", 0))));
								if (Constant.topType.equals("list")) {
									param.add(new BasicNameValuePair(
											"respondentsId", String
													.valueOf(((Teacher) InfoLogic.getIns().getTeacher()
															.get(MainLogic.getIns().getPosition())).getId())));
								} else if (Constant.topType.equals("top")) {
									param.add(new BasicNameValuePair(
											"respondentsId", String
													.valueOf(InfoLogic.getIns().getTop()[MainLogic
															.getIns().getPosition()].getId())));
								} else if (Constant.topType.equals("discuss")
										|| Constant.topType.equals("dcommit")) {
									param.add(new BasicNameValuePair(
											"respondentsId", String
													.valueOf(((Discuss) MainLogic.getIns().getDiscuss()
															.get(MainLogic.getIns().getPosition())).getUserInformationId())));
								} else if (Constant.topType.equals("commit")) {
									param.add(new BasicNameValuePair(
											"respondentsId", String
													.valueOf(((Commit) MainLogic.getIns().getCommit()
															.get(MainLogic.getIns().getCposition())).getUserInformationId())));
								}
								// The action_flag selects the server operation; a 200 reply goes
								// to handler as 4645, whose branch reads data.goodNum.
								param.add(new BasicNameValuePair("action_flag",
										"addIsGood"));
								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {
									httpRequest
											.setEntity(new UrlEncodedFormEntity(
													param, HTTP.UTF_8));
									HttpResponse httpResponse = httpClient
											.execute(httpRequest);
									System.out.println(httpResponse
											.getStatusLine().getStatusCode());
									// Only status 200 forwards the body; any other status is
									// reported as code 17, the same as an exception.
									if (httpResponse.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										msg.obj = EntityUtils.toString(httpResponse
												.getEntity());
										System.out.println("................"
												+ msg.obj);
										msg.what = 4645;
										handler.sendMessage(msg);
									} else {
										System.out
												.println("Error Response: "
														+ httpResponse
																.getStatusLine()
																.toString());
										// 响应错误
										msg.what = 17;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
									// 网络超时
									msg.what = 17;
									handler.sendMessage(msg);
								} finally {
									// Runs on every path. A new client is built per tap, so each
									// one is shut down here.
									httpClient.getConnectionManager().shutdown();
								}
							}
						}.start();
					} else {
						((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
					}
				}
			}
		});

		sayrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts MyLettrerActivity through the constructor's context with the extra "type"
				// set to 1.
				Intent intent = new Intent(context, MyLettrerActivity.class);
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});

		// root 2 titles the screen as the user's own teacher. Every role hides the message row:
		// a letter goes to the teacher at MainLogic's position in the parent's teacher list (the
		// list row's msg button), which is not the teacher shown when a teacher opens this view
		// from the forum. Any other value keeps the layout defaults and gives rback no
		// pressed-state swap.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			wk.setText("我的老师");
			setsayrelVisible(false);
			// Same press swap as the like icon, on the child with id back. Returning false keeps
			// rback's click working; the root 1 and 0 branches below do the same with their own
			// drawables.
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig()
				.getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			wk.setText("老师信息");
			setsayrelVisible(false);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig()
				.getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			wk.setText("老师信息");
			setsayrelVisible(false);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}

		// Back goes by topType: "list"/"lists" to infoViewChangeListener; "top" to the teacher
		// listener for root 1, else the general one; "discuss" to showDiscuss; "dcommit"/"commit"
		// to showCommit. Any other topType only clears the fields.
		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Constant.topType.equals("list")
						|| Constant.topType.equals("lists")) {
					infoViewChangeListener.showList();
				} else if (Constant.topType.equals("top")) {
					if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						myTeacherViewChangeListener.showTopList();
					} else {
						myViewChangeListener.showTopList();
					}
				} else if (Constant.topType.equals("discuss")) {
					viewChangeListener.showDiscuss();
				} else if (Constant.topType.equals("dcommit")
						|| Constant.topType.equals("commit")) {
					viewChangeListener.showCommit();
				}
				// Same resets as clear(), done after the switch to the previous screen.
				head.setImageDrawable(null);
				namecontent.setText("");
				sexcontent.setText("");
				birthdaycontent.setText("");
				coursecontent.setText("");
				telcontent.setText("");
				photo1.setImageDrawable(null);
				photo2.setImageDrawable(null);
				photo3.setImageDrawable(null);
			}
		});

		telrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Dials whatever the last profile reply put in telcontent. After back has cleared
				// it, the dialer opens with no number.
				dial(telcontent.getText().toString().trim());
			}

		});

		photoFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves a code in the shared Constant.type before MyPhotoActivity starts. The
				// codes are: list 1; top 10 for root 1, else 5; discuss and dcommit 7; commit 9;
				// anything else, such as "lists", 1.
				if (Constant.topType.equals("list")) {
					Constant.type = "1";
				} else if (Constant.topType.equals("top")) {
					if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Constant.type = "10";
					} else {
						Constant.type = "5";
					}
				} else if (Constant.topType.equals("discuss")
						|| Constant.topType.equals("dcommit")) {
					Constant.type = "7";
				} else if (Constant.topType.equals("commit")) {
					Constant.type = "9";
				} else {
					Constant.type = "1";
				}

				Intent intent = new Intent();
				// Launched through ctx cast to BaseActivity, so the host must be that activity
				// type.
				intent.setClass(ctx, MyPhotoActivity.class);
				((BaseActivity) ctx).startActivity(intent);
			}
		});

	} 

	/**
	 * Needed for the "list" and "lists" back navigation.
	 */
	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}
	
	/**
	 * Used for "top" back navigation when root is 1.
	 */
	public void setMyTeacherViewChangeListener( MyTeacherViewChangeListener myTeacherViewChangeListener){
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}
	
	/**
	 * Used for "top" back navigation for any root other than 1.
	 */
	public void setMyViewChangeListener( MyViewChangeListener myViewChangeListener){
		this.myViewChangeListener = myViewChangeListener;
	}
	
	/**
	 * Used for "discuss", "dcommit" and "commit" back navigation.
	 */
	public void setViewChangeListener(ViewChangeListener viewChangeListener){
		this.viewChangeListener = viewChangeListener;
	}

	/**
	 * Fetches the profile of the person picked by Constant.topType and MainLogic's indices; the
	 * reply is applied later by handler under 4644. With no network it shows a dialog and starts
	 * no thread, so the fields keep their current text.
	 */
	public void request() {
		// 网络请求
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Teachers and top entries are keyed by their own id, discuss and commit items
					// by the author's userInformationId. "commit" indexes with getCposition. If
					// topType matches none of these, only action_flag is sent.
					if (Constant.topType.equals("list")
							|| Constant.topType.equals("lists")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Teacher) InfoLogic.getIns().getTeacher()
										.get(MainLogic.getIns().getPosition())).getId())));
					} else if (Constant.topType.equals("top")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(InfoLogic.getIns().getTop()[MainLogic
										.getIns().getPosition()]
										.getId())));
					} else if (Constant.topType.equals("discuss")
							|| Constant.topType.equals("dcommit")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Discuss) MainLogic.getIns().getDiscuss()
										.get(MainLogic.getIns().getPosition()))
										.getUserInformationId())));
					} else if (Constant.topType.equals("commit")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Commit) MainLogic.getIns().getCommit()
										.get(MainLogic.getIns().getCposition()))
										.getUserInformationId())));
					}
					param.add(new BasicNameValuePair("action_flag", "myHomePage"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// The raw body is passed on unparsed; all JSON work and view updates wait
						// for handler's thread.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							// 响应错误
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						// 网络超时
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Each request() builds its own client, released here whatever the
						// outcome.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}


	/**
	 * Built when the view is constructed, so messages are handled on the thread that built the
	 * view. The worker threads only post a code with the reply text in msg.obj: 4644 is a profile
	 * reply, 4645 is a like reply, and 17 is any non-200 status or exception. Both reply cases read
	 * msg.obj here.
	 */
	public final Handler handler = new Handler() {

		// The code checks are separate ifs, but a message carries one code, so at most one branch
		// runs per message.
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {

				try {
					// A non-JSON body or any missing key throws JSONException, which is only
					// printed. disProgress after the catch still runs, so a bad reply still takes
					// the progress down.
					final JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						// org.json's getString turns a nested object or array into its JSON text,
						// so data here and userphoto below are parsed again whether the server
						// sends them as nested JSON or as strings.
						String data = jo.getString("data");
						final JSONObject joo = new JSONObject(data);
						String course = joo.getString("courses");
						String birthday = joo.getString("birthday");
						String phone = joo.getString("phone");
						String sex = joo.getString("sex");
						String name = joo.getString("name");
						String gravatar = joo.getString("gravatar");
						String userphoto = joo.getString("userphoto");
						int goodNum = joo.getInt("goodNum");
						String sign = joo.getString("sign");

						// photoItem copies the userphoto array in order; an empty array gives
						// length 0 and hides all three frames below.
						JSONArray ja = new JSONArray(userphoto);
						String photoItem[] = new String[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							photoItem[i] = ja.getString(i);
						}

						// 头像
						Bitmap mbitmapn = abl.loadBitmap(head, Constant.Url
								+ gravatar, new ImageCallback() {
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});
						// A non-null return is set at once; when it is null, the callback passed
						// above sets the image once it arrives.
						if (mbitmapn != null) {
							head.setImageBitmap(mbitmapn);
						}

						wordcontent.setText(sign);
						namecontent.setText(name);
						sexcontent.setText(sex);
						birthdaycontent.setText(birthday);
						telcontent.setText(phone);
						coursecontent.setText(course);
						top_num.setText(String.valueOf(goodNum));

						System.out.println("photoItem.length"
								+ photoItem.length);

						// Shows one slot per URL, up to three. For example, 2 items show photo1
						// and photo2 and hide photo3Frame; 5 items show all three and leave the
						// fourth and fifth unused.
						if (photoItem.length == 0) {
							photo1Frame.setVisibility(View.GONE);
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						} else if (photoItem.length == 1) {
							photo1Frame.setVisibility(View.VISIBLE);

							// Photos use the Constant.Url_Min prefix, while the avatar uses
							// Constant.Url.
							Bitmap mbitmaph1 = abl.loadBitmap(photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph1 != null) {
								photo1.setImageBitmap(mbitmaph1);
							}
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						} else if (photoItem.length == 2) {
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);

							Bitmap mbitmaph1 = abl.loadBitmap(photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph1 != null) {
								photo1.setImageBitmap(mbitmaph1);
							}
							Bitmap mbitmaph2 = abl.loadBitmap(photo2,
									Constant.Url_Min + photoItem[1],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph2 != null) {
								photo2.setImageBitmap(mbitmaph2);
							}
							photo3Frame.setVisibility(View.GONE);
						} else {
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							photo3Frame.setVisibility(View.VISIBLE);
							Bitmap mbitmaph1 = abl.loadBitmap(photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph1 != null) {
								photo1.setImageBitmap(mbitmaph1);
							}
							Bitmap mbitmaph2 = abl.loadBitmap(photo2,
									Constant.Url_Min + photoItem[1],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph2 != null) {
								photo2.setImageBitmap(mbitmaph2);
							}
							Bitmap mbitmaph3 = abl.loadBitmap(photo3,
									Constant.Url_Min + photoItem[2],
									new ImageCallback() {
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (mbitmaph3 != null) {
								photo3.setImageBitmap(mbitmaph3);
							}
						}
					} else {
						// When succ is false, the server's message is shown as a toast and every
						// field keeps its previous content.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			}

			// Covers both a non-200 status and a worker exception, from either request.
			if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}

			if (msg.what == 4645) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						int goodNum = joo.getInt("goodNum");
						// Only the like count changes on a 4645 reply; the rest of the profile
						// stays as the last 4644 reply left it.
						top_num.setText(String.valueOf(goodNum));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			}

		}
	};

	/**
	 * Empties the avatar, the four text fields and the photos, but leaves wordcontent and top_num.
	 * Those keep their text until the next profile reply sets them.
	 */
	public void clear() {
		head.setImageDrawable(null);
		namecontent.setText("");
		sexcontent.setText("");
		birthdaycontent.setText("");
		coursecontent.setText("");
		telcontent.setText("");
		photo1.setImageDrawable(null);
		photo2.setImageDrawable(null);
		photo3.setImageDrawable(null);
	}

	// Opens the dialer with the number filled in
	private void dial(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call, so it
		// needs no call permission.
		ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden row takes no layout space. The constructor passes
	 * false for roots 0, 1 and 2.
	 */
	public void setsayrelVisible(boolean ish) {
		if (ish) {
			sayrel.setVisibility(View.VISIBLE);
		} else {
			sayrel.setVisibility(View.GONE);
		}
	}

}
