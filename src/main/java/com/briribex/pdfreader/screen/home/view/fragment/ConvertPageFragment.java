/*
 * Lets the user choose a target format for a set of local files in a cover-flow carousel, shows
 * the credit cost against the balance or the member status, and submits the conversion through
 * ConvertFragmentPresenter. newInstance stores the files in the arguments under "datas", replaces
 * the given container and pushes a back-stack entry. setFileAdapter, setUserCredits and
 * updateConvertPrice fill the screen. State is shared across methods: userCredits and totalPrice
 * hold the balance and cost, and updateButtonState sets the convert button's tag to "ok" or
 * "subscribe". startConvert reads that tag to pick between submitting, recharging or opening the
 * subscribe page. Tapping the root area closes the fragment by popping the back stack and then
 * removing it.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpFragment;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.screen.datacloud.adapter.FileTypeAdapter;
import com.briribex.pdfreader.screen.home.contract.HomeSelectView;
import com.briribex.pdfreader.screen.home.presenter2.ConvertFragmentPresenter;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertBalanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.TickerRechargeActivity;
import com.briribex.pdfreader.utils.AppUtils;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConvertPageFragment extends MvpFragment implements View.OnClickListener, HomeSelectView {

	private FancyCoverFlow coverFlow;
	/**
	 * Parsed from text in setUserCredits and compared with totalPrice in startConvert.
	 */
	private int userCredits;
	private TextView hasCreditsTv;
	private TextView needCreditsTv;
	/**
	 * Unit price of the chosen format times the file count; set in updateConvertPrice.
	 */
	private int totalPrice;
	private Button convertButton;
	private TextView convertTypeNameTv;
	private FragmentManager fragmentManager;
	private FrameLayout rootLayout;
	private TextView rechargeTv;
	private TextView submitTitleTv;
	private ViewGroup includeLayout;
	private TextView exclusiveMembershipTv;
	/**
	 * Days left on the membership, computed each time updateButtonState runs for a member.
	 */
	private long remainDays;
	private Activity activity;
	private KmCloudHintDialog cloudMessageDialog;
	/**
	 * Reused by the recharge click handler for whichever screen it opens.
	 */
	private Intent intent;

	@Override
	protected BasePresenter loadDataIfVisible() {
		return newPresenter();
	}

	/**
	 * Any exception is printed, and whatever instance was built (possibly not yet committed) is
	 * returned.
	 */
	public static ConvertPageFragment newInstance(FragmentManager fragmentManager, int id, List<LocalFileBean> datas) {
		ConvertPageFragment result = null;
		try {
			result = new ConvertPageFragment();
			result.setFragmentManager(fragmentManager);
			Bundle localBundle = new Bundle();

			// The cast needs a Serializable list at runtime, such as ArrayList; otherwise the
			// catch below handles the ClassCastException.
			localBundle.putSerializable("datas", (Serializable) datas);
			result.setArguments(localBundle);
			// The back-stack entry is what closeFragment pops. Committing with state loss allowed
			// avoids an exception if the activity state is already saved.
			fragmentManager.beginTransaction().replace(id, result, ConvertPageFragment.class.getSimpleName())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
					.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



	@Override
	public void onAttach( Activity a) {
		super.onAttach(a);
		// Kept for building intents in startConvert; cleared in onDestroy.
		this.activity = a;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusHelper.getInstance().register(this);
	}

	protected ConvertFragmentPresenter newPresenter() {
		return new ConvertFragmentPresenter();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_convert_page;
	}



	@Override
	public void initView() {
		rootLayout = (FrameLayout) getView().findViewById(R.id.id_root_fl);
		// A tap anywhere on the root layout closes the fragment.
		rootLayout.setOnClickListener(v -> onRootClicked(v));
		exclusiveMembershipTv = (TextView) getView().findViewById(R.id.exclusive_membership_tv);
		convertTypeNameTv = (TextView) getView().findViewById(R.id.id_tv_converter_type_name);
		includeLayout = (ViewGroup) getView().findViewById(R.id.include);
		coverFlow = (FancyCoverFlow) getView().findViewById(R.id.id_convert_fancyCoverFlow);
		convertButton = (Button) getView().findViewById(R.id.id_convert_convert);
		// The button starts gray and is recoloured by setSelectedPosition or updateButtonState.
		convertButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.button_gray));
		needCreditsTv = (TextView) getView().findViewById(R.id.id_ocr_submit_need_credits);
		submitTitleTv = (TextView) getView().findViewById(R.id.id_ocr_submit_title);
		hasCreditsTv = (TextView) getView().findViewById(R.id.id_ocr_submit_has_credits);
		rechargeTv = (TextView) getView().findViewById(R.id.id_ocr_submit_recharge);
		rechargeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The label decides the destination. It reads Recharge for free users, so that
				// opens TickerRechargeActivity with a "class" extra. The member label opens
				// AgentWebActivity.
				if (getResources().getString(R.string.Recharge).equals(rechargeTv.getText().toString())) {
					Bundle bundle=new Bundle();
					bundle.putString("class",getClass().getSimpleName());
					intent = new Intent(getContext(), TickerRechargeActivity.class);
					intent.putExtras(bundle);

				} else {
					intent = new Intent(getContext(), AgentWebActivity.class);
				}
				getContext().startActivity(intent);
			}
		});
	}

	private void onRootClicked( View root) {
		closeFragment();
	}

	public void setUserCredits(String credits) {
		// Integer.parseInt throws NumberFormatException for text that is not an integer, such as
		// "". The label update is posted so it runs on the view's thread.
		this.userCredits = Integer.parseInt(credits);
		hasCreditsTv.post(() -> setHasCreditsText(credits));
	}

	private void setHasCreditsText(String credits) {
		hasCreditsTv.setText(credits);
	}

	public void updateConvertPrice(SupportConvertFile currentFormat, int count) {
		// For example, price 2 with 3 files gives totalPrice 6. The button refresh is posted to
		// the UI thread.
		this.totalPrice = currentFormat.getPrice() * count;
		needCreditsTv.post(() -> updateButtonState(currentFormat));
	}

	private void updateButtonState(SupportConvertFile currentFormat) {
		// There are three outcomes. A free user on a consumer-type-1 format with subscriber type 0
		// gets the red members-only button tagged "subscribe". Any other free user gets the "ok"
		// button with the price and balance. A member gets the "ok" button marked free, plus the
		// days remaining.
		if (AppPrefs.isFreeUser()) {
			if (1 == currentFormat.getConsumer_type() && AppPrefs.getSubscribeMemberBean().getSubscriber_type() == 0) {
				// View.setBackground exists only from API 16; older devices set the drawable by
				// resource id.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					convertButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bt_bg_red_gradient));
				} else {
					convertButton.setBackgroundResource(R.drawable.bt_bg_red_gradient);
				}
				convertButton.setTag("subscribe");
				convertButton.setText(R.string.member_special);
				includeLayout.setVisibility(View.GONE);
				exclusiveMembershipTv.setVisibility(View.VISIBLE);
			} else {
				convertButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_second_color));
				convertButton.setTag("ok");
				convertButton.setText(R.string.convert);
				includeLayout.setVisibility(View.VISIBLE);
				exclusiveMembershipTv.setVisibility(View.GONE);
				needCreditsTv.setText(totalPrice + "");
				rechargeTv.setText(R.string.Recharge);
				hasCreditsTv.setVisibility(View.VISIBLE);
			}
		} else {

			remainDays = AppUtils.getDaysSince(AppPrefs.getMemberBean().getEnd_date(), System.currentTimeMillis());
			convertButton.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.primary_second_color));
			convertButton.setTag("ok");
			convertButton.setText(R.string.convert);
			includeLayout.setVisibility(View.VISIBLE);
			exclusiveMembershipTv.setVisibility(View.GONE);
			needCreditsTv.setText(R.string.member_free);
			final String string = getResources().getString(R.string.member_surplus);
			// The member_surplus format string receives the day count as text.
			submitTitleTv.setText(String.format(string, remainDays + ""));
			rechargeTv.setText(R.string.member_recharge);
			hasCreditsTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Selecting a carousel item tells the presenter the new position, so the presenter must be set
	 * by then. The initial selection is applied before the listener is attached.
	 */
	public void setFileAdapter(FileTypeAdapter adapter, int selectedPosition) {
		coverFlow.setAdapter(adapter);
		setSelectedPosition(selectedPosition);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long idL) {
				((ConvertFragmentPresenter) presenter).selectFormat(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	public void setSelectedPosition(int selectedPosition) {
		// Positions count from 1, and the cover flow is set one lower, e.g. 3 selects item 2. The
		// button gets this fragment as its click listener only on this path.
		if (selectedPosition >= 1) {
			coverFlow.setSelection(selectedPosition - 1);
			convertButton.setOnClickListener(this);
			convertButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_red));
		}
	}

	public void setConverterTypeName(String converterTypeName) {
		convertTypeNameTv.setText(converterTypeName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_convert_convert) {
			startConvert();
		}
	}

	/**
	 * Synchronized on this fragment so overlapping calls run one at a time. Nothing else is
	 * checked without network. For a free user a null tag, set before updateButtonState has run,
	 * does nothing.
	 */
	public synchronized void startConvert() {
		boolean isNetAvailable = NetworkUtils.isNetworkAvailable(getContext());
		if (isNetAvailable) {
			String isSubscribe = (String) convertButton.getTag();
			if (AppPrefs.isFreeUser()) {

				if (isSubscribe != null && "ok".equals(isSubscribe)) {
					if (totalPrice <= userCredits) {
						if (presenter != null) {
							((ConvertFragmentPresenter) presenter).submitConvertTasks();
						}
					} else {
						if (totalPrice > userCredits || userCredits == 0) {

							// The credit shortfall, e.g. cost 6 with balance 4 gives 2 points,
							// sent to the balance screen.
							int pointDistance = totalPrice - userCredits;
							final Intent intent = new Intent(activity, ConvertBalanceActivity.class);
							if (!AppPrefs.isFreeUser()) {
								intent.putExtra("target", "Expire");
							} else {
								intent.putExtra("target", "Active");
							}
							intent.putExtra("class", "Convert");
							intent.putExtra("points", pointDistance);
							startActivity(intent);
						}
					}
				} else if (isSubscribe != null && "subscribe".equals(isSubscribe)) {
					Intent intent = new Intent(activity, AgentWebActivity.class);
					// Opens the web screen with page code 5 for the members-only format.
					intent.putExtra("intent_url", 5);
					intent.putExtra("className","ConvertFragment");
					startActivity(intent);
				}

			} else {
				if (presenter != null) {
					// A member with no chosen format gets the network-disabled toast instead of a
					// submit.
					if (((ConvertFragmentPresenter) presenter).getCurrentFormat() != null) {
						((ConvertFragmentPresenter) presenter).submitConvertTasks();
					} else {
						ToastUtils.showToast(getActivity(), R.string.net_work_disable);
					}
				}
			}

		} else {
			ToastUtils.showToast(getActivity(), R.string.net_work_disable);
		}
	}

	public void showCloudMessageDialog() {
		try {
			// The hint shows while the "KmCloudMessageHint" preference is true, which is the
			// default.
			boolean isShow = AppDirectories.getPreferences().getBoolean("KmCloudMessageHint", true);
			if (isShow) {
				cloudMessageDialog = KmCloudHintDialog.newInstance(false);
				cloudMessageDialog.showDialog(getActivity().getSupportFragmentManager(), KmCloudHintDialog.TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void closeFragment() {
		try {
			// Does nothing if no manager was set or onDestroy has already cleared it.
			if (fragmentManager != null) {
				fragmentManager.popBackStack();
				// Remove the fragment once the back-stack pop has had time to finish
				handler.postDelayed(() -> removeFragment(), 1500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeFragment() {
		try {
			// If onDestroy clears fragmentManager before the delay ends, the resulting exception
			// is caught here and only printed.
			fragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		EventBusHelper.getInstance().unregister(this);
		super.onDestroy();
		// References are dropped after super.onDestroy so the activity is not held past this
		// point.
		activity=null;
		fragmentManager = null;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {

		this.fragmentManager = fragmentManager;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final MessageEvent response) {
		// Events without a tag are ignored; the rest update the plan through the presenter.
		if (response == null || TextUtils.isEmpty(response.getTag())) {
			return;
		}
		if (presenter != null) {
			((ConvertFragmentPresenter) presenter).onPlanUpdated(response);
		}
	}
}
