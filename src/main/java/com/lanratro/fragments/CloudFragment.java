/*
 * Shows cloud-side details for a tag: store, cooler, device identifiers and reference position,
 * plus the phone's position and its distance from that reference. Once the view exists,
 * onViewCreated sends a tag info request through CloudAsynctask, with this fragment as listener,
 * and shows a blocking progress dialog. onCloudInfo passes the response to updateTagInfoForDevice,
 * which closes the dialog, fills the labels and may start a location fetch. Phone coordinates come
 * in through updateUIWithMobileLocation, which reveals the distance panel. The fields set in
 * initScreen must exist before any of these run.
 */
package com.lanratro.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanratro.common.CloudAsynctask;
import com.lanratro.common.Utils;
import com.lanratro.listener.TagModelInfoInterface;
import com.lanratro.location.FetchLocation;
import com.lanratro.main.LanratroApplication;
import com.lanratro.main.R;
import com.lanratro.model.LanratroDeviceModel;
import com.lanratro.model.TagInfoModel;
import com.lanratro.model.WebRequestModel;
import com.lanratro.model.WebResponseModel;
import com.zendeto.androidlelibrary.Config;
import com.zendeto.configuration.SPreferences;

public class CloudFragment extends Fragment implements TagModelInfoInterface {

	private static final String TAG = "CloudFragment";

	private View view;
	private TextView txtStoreName;
	private TextView txtStoreId;
	private TextView txtCoolerName;
	private TextView txtCoolerId;
	private TextView txtEmdName;
	private TextView txtEmdId;
	private TextView txtEmdModelNo;
	private TextView txtEmdFirmwareVeriosn;
	private TextView txtDeviceLatitude;
	private TextView txtDeviceLongitude;
	private TextView txtMobileLatitude;
	private TextView txtMobileLongitude;
	private RelativeLayout relDistance;
	private TextView txtdistance;

	private ProgressDialog progressDialog;
	private SPreferences mSPreferences;

	private TagInfoModel tagInfoModel;
	private String phoneDatetime;
	private ProgressDialog prgDialgo;
	private Context context;
	private String deviceMacId;
	private String srNumber;

	/**
	 * If the framework recreates the fragment, it uses the empty constructor, leaving context,
	 * tagInfoModel, srNumber and deviceMacId null.
	 */
	@SuppressLint("ValidFragment")
	public CloudFragment(Context context, TagInfoModel tagInfoModel, String srNumber, String address) {
		this.context = context;
		this.tagInfoModel = tagInfoModel;
		this.srNumber = srNumber;
		this.deviceMacId = address;
	}

	public CloudFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A retained view is reused. It is first detached from its old parent, because adding a
		// view that already has a parent throws.
		if ( view != null ) {
			if ( view.getParent() != null ) {
				( (ViewGroup) view.getParent() ).removeView( view );
			}
			return view;
		}

		view = inflater.inflate( R.layout.fragment_cloud, container, false );

		// Retaining the instance keeps the view and widget fields across configuration changes, so
		// initScreen runs only on the first inflate.
		setRetainInstance( true );

		initScreen();
		setListener();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated( view, savedInstanceState );
		// This runs after onCreateView, so mSPreferences and the labels are set before the request
		// and its response use them.
		requestTagInfoForDevice();
	}

	private void initScreen() {
		mSPreferences = (SPreferences) LanratroApplication.get().getSecurePreferences();

		// store id and Detail
		txtStoreName = (TextView) view.findViewById( R.id.fragment_cloud_txtstorename );
		txtStoreId = (TextView) view.findViewById( R.id.fragment_cloud_txtstoreid );

		//Cooler Detail
		txtCoolerName = (TextView) view.findViewById( R.id.fragment_cloud_txtcoolername );
		txtCoolerId = (TextView) view.findViewById( R.id.fragment_cloud_txtcoolerid );

		//EMD Detail
		txtEmdName = (TextView) view.findViewById( R.id.fragment_cloud_txtemdname );
		txtEmdId = (TextView) view.findViewById( R.id.fragment_cloud_txtemdid );
		txtEmdModelNo = (TextView) view.findViewById( R.id.fragment_cloud_txtemdrname );
		txtEmdFirmwareVeriosn = (TextView) view.findViewById( R.id.fragment_cloud_txtemdversioname );

		//Distance from Android Device
		txtDeviceLatitude = (TextView) view.findViewById( R.id.fragment_cloud_txtdevicelatitduevalue );
		txtDeviceLongitude = (TextView) view.findViewById( R.id.fragment_cloud_txtdevicelongitduevalue );


		txtMobileLatitude = (TextView) view.findViewById( R.id.fragment_cloud_txtphonelatitduevalue );
		txtMobileLongitude = (TextView) view.findViewById( R.id.fragment_cloud_txtphonelongitduevalue );

		relDistance = (RelativeLayout) view.findViewById( R.id.fragment_cloud_rel_distance );
		txtdistance = (TextView) view.findViewById( R.id.fragment_cloud_txt_distance );
	}

	private void setListener() {

	}

	/**
	 * Measures with Location.distanceTo from the tag's reference point to the given point and
	 * shows the result in meters, e.g. 12.5mtrs. Nothing happens while no tag info is stored.
	 */
	private void setDistanceInMeter(double latitude, double longitude) {

		if ( tagInfoModel != null ) {

			Location locationA = new Location( "locationA" );

			locationA.setLatitude( tagInfoModel.getReferenceLatitude() );
			locationA.setLongitude( tagInfoModel.getReferenceLongitude() );

			Location locationB = new Location( "locationA" );
			locationB.setLatitude( latitude );
			locationB.setLongitude( longitude );

			double distanceMeters = locationA.distanceTo( locationB );

			txtdistance.setText( String.valueOf( distanceMeters ) + "mtrs" );

		}

	}

	/**
	 * The location request is built and connected only when Play services report as available.
	 */
	public void fetchMobileLocation() {
		FetchLocation fetchLocation = new FetchLocation( getActivity() );

		if( fetchLocation.isPlayServiceAvailable() ) {
			fetchLocation.createLocationRequest();
			fetchLocation.buildGoogleApiClient();
			fetchLocation.connectGoogleApiClient();
		}
	}

	/**
	 * Closes any open progress dialog, shows the phone coordinates and the distance panel, then
	 * computes the distance.
	 */
	public void updateUIWithMobileLocation(double latitude, double longitude) {
		if ( progressDialog != null ) {
			if ( progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
		}

		relDistance.setVisibility( View.VISIBLE );

		txtMobileLatitude.setText( ""+latitude );
		txtMobileLongitude.setText( ""+longitude );

		setDistanceInMeter( latitude, longitude );
	}


	/**
	 * The tag id is the device address from Utils.getModel. The URL joins the base URL for the
	 * stored prefix index with the tag path resource.
	 */
	private void requestTagInfoForDevice() {
		final LanratroDeviceModel device_model = Utils.getModel();
		final WebRequestModel webRequestModel = new WebRequestModel();
		webRequestModel.setWebRequestType( Utils.WEB_REQUEST_GET_TAGINFO );
		webRequestModel.setBdToken( mSPreferences.getBdToken( getActivity() ) );
		webRequestModel.setTagId( device_model.getMdevice().getAddress() );

		int prefix_index = 0;
		prefix_index = mSPreferences.getPrefix_Index( getActivity() );

		webRequestModel.setUrl( Config.getBaseURL( getActivity(), prefix_index, mSPreferences ) +
			getActivity().getResources().getString( R.string.tagurl ) );

		new CloudAsynctask( this, webRequestModel ).execute();

		// A dialog that is still showing is dismissed before a new non-cancelable one replaces it,
		// so one dialog waits for the response.
		if ( progressDialog != null ) {
			if ( progressDialog.isShowing() ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		progressDialog = ProgressDialog.show( getActivity(), "", getActivity().getResources().getString( R.string.strpleasewait ), true );
		progressDialog.setCancelable( false );

	}

	/**
	 * update screen with tag info.
	 *
	 * @param cloudResponse to tag info model
	 */
	private void updateTagInfoForDevice(WebResponseModel cloudResponse) {
		if ( progressDialog != null ) {
			if ( progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
		}


		// A null response only closes the dialog.
		if ( cloudResponse != null ) {
			MyBugfender.Log.e( TAG, cloudResponse.toString() );
			tagInfoModel = cloudResponse.getTagInfo();
			// Missing tag info leaves the labels unchanged. The five text labels below are set
			// only for non-null, non-empty values.
			if(tagInfoModel != null){
			// set store detail And address

			if ( tagInfoModel.getAddress() != null ) {
				if ( !tagInfoModel.getAddress().equalsIgnoreCase( "" ) ) {
					txtStoreName.setText( tagInfoModel.getAddress() );
				}
			}

			if ( tagInfoModel.getStoreName() != null ) {
				if ( !tagInfoModel.getStoreName().equalsIgnoreCase( "" ) ) {
					txtStoreId.setText( tagInfoModel.getStoreName() );
				}
			}

			//cooler detail
			if ( tagInfoModel.getCoolerType() != null ) {
				if ( !tagInfoModel.getCoolerType().equalsIgnoreCase( "" ) ) {
					txtCoolerName.setText( tagInfoModel.getCoolerType() );

				}
			}

			if ( tagInfoModel.getCoolerId() != null ) {
				if ( !tagInfoModel.getCoolerId().equalsIgnoreCase( "" ) ) {
					txtCoolerId.setText( tagInfoModel.getCoolerId() );
				}
			}

			if ( tagInfoModel.getTagType() != null ) {
				if ( !tagInfoModel.getTagType().equalsIgnoreCase( "" ) ) {
					txtEmdName.setText( tagInfoModel.getTagType() );
				}
			}

			//show mac address and serial number
			deviceMacId = tagInfoModel.getMacAddress();
			// The MAC is shown first. When a serial can be derived from it, the label becomes Sr#
			// plus the serial, with the MAC on a second line.
			if(!TextUtils.isEmpty(deviceMacId)){

			txtEmdId.setText( deviceMacId );

				String serialDevice = com.zendeto.androidlelibrary.Utils.getDeviceSerial( deviceMacId );
				if (!TextUtils.isEmpty( serialDevice )) {
					txtEmdId.setText( "Sr# "+serialDevice+"\n"+ txtEmdId.getText().toString() );
				}

			}


			// The firmware label first gets the tag's serial number. When no serial was passed in
			// and a MAC exists, the serial derived from the MAC overwrites it and is kept in
			// srNumber.
			if ( !TextUtils.isEmpty( tagInfoModel.getSerialNumber() ) ) {
				txtEmdFirmwareVeriosn.setText( tagInfoModel.getSerialNumber() );
			}


			if(TextUtils.isEmpty( srNumber )){
				if(!TextUtils.isEmpty( deviceMacId )){
					srNumber = com.zendeto.androidlelibrary.Utils.getDeviceSerial(deviceMacId);
					txtEmdFirmwareVeriosn.setText( srNumber);
				}
			}


			txtDeviceLatitude.setText( ""+tagInfoModel.getReferenceLatitude() );
			txtDeviceLongitude.setText( ""+tagInfoModel.getReferenceLongitude() );

				// The phone position is requested only when Utils.initLocation returns true for
				// the activity.
				if (Utils.initLocation(getActivity())) {
					fetchMobileLocation();
				}

			}
		}
	}

	/**
	 * Passes the web response, which may be null, to updateTagInfoForDevice.
	 */
	@Override
	public void onCloudInfo(WebResponseModel tagInfo) {
		updateTagInfoForDevice( tagInfo );
	}

}
