/*
 * Shows a read-only list of a device's alarm, event and status flags, handed in as parcelable
 * models through the launching intent. onCreate binds the views first, then checks the intent
 * extras in a fixed order and calls one of three builders. Each builder appends section headers
 * and label/value rows to the shared eventList, then wraps that list in a new adapter on the list
 * view. Only one builder runs per creation, so the list holds rows for a single kind of
 * controller. Tapping the back text view closes the screen.
 */
package com.lanratro.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratro.adapter.EvenAlarmChangeAdapter;
import com.lanratro.listener.Item;
import com.lanratro.model.AlarmBitModel;
import com.lanratro.model.AlarmBitModelSollatek;
import com.lanratro.model.AlarmBitModelSollatekFFA;
import com.lanratro.model.EventAlarmChangeModel;
import com.lanratro.model.EventBitModel;
import com.lanratro.model.HeaderSection;
import com.lanratro.model.OperationStatusModelSollatekFFA;
import com.lanratro.model.RelayStatusModelSollatekFFA;
import com.lanratro.model.StatusBitModelSollatek;

import java.util.ArrayList;

public class EventAlarmChangeActivity extends Activity implements View.OnClickListener {

	/**
	 * Back control; clicks on it reach onClick, which finishes the activity.
	 */
	private TextView txtBack;
	/**
	 * Builders append rows here in display order; headers and value rows are both Item, so one
	 * list can hold both kinds.
	 */
	ArrayList<Item> eventList = new ArrayList<Item>();
	/**
	 * Assigned only after a builder has filled eventList; it stays null when no extra matched or a
	 * required model was null.
	 */
	EvenAlarmChangeAdapter eventAdapter;
	private ListView lstEventData;
	// Which kind of controller supplied the shown models
	int mDeviceStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this call cannot move below the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eventalarm_changescreen);
		// initScreen must run before any builder, because every builder ends by calling setAdapter
		// on lstEventData, which would still be null otherwise.
		initScreen();
		setListener();
		// Extras are tested in this order and the first match wins; for example, an intent
		// carrying both eventbitmodel and alarmBitModelSollatek shows only the event/alarm rows.
		// If no key matches, the list is left without an adapter and shows nothing.
		if (getIntent() != null && getIntent().hasExtra("eventbitmodel")) {
			// getParcelableExtra returns null for an absent key; setModelsToUI decides from the
			// event model whether any rows are built.
			setModelsToUI((EventBitModel) getIntent().getParcelableExtra(
					"eventbitmodel"), (AlarmBitModel) getIntent()
					.getParcelableExtra("alarmbitmodel"));
			// Set after the builder returns, whether or not it added rows; the branches use 1, 2
			// and 5.
			mDeviceStatus = 1;
		} else if (getIntent().hasExtra("alarmBitModelSollatek")) {
			// If either Sollatek extra is absent, the builder receives null and adds no rows at
			// all.
			setModelsToUIForSollatek(
					(AlarmBitModelSollatek) getIntent().getParcelableExtra(
							"alarmBitModelSollatek"),
							(StatusBitModelSollatek) getIntent().getParcelableExtra(
								"statusBitModelSollatek"));
			// Only this branch replaces the title; the other two keep the title from the layout.
			mDeviceStatus = 2;
			((TextView) findViewById(R.id.eventalarm_change_txt_title))
			.setText("ALARM/STATUS CHANGE");
		}else if(getIntent().hasExtra("alarmBitModelSollatekFFA")){
			// This variant needs three models: alarm flags, operation status and relay status.
			setModelsToUIForSollatekFFA((AlarmBitModelSollatekFFA) getIntent().getParcelableExtra(
					"alarmBitModelSollatekFFA"), (OperationStatusModelSollatekFFA) getIntent().getParcelableExtra("operationStatusModelSollatekFFA"),
					(RelayStatusModelSollatekFFA) getIntent().getParcelableExtra("relayStatusModelSollatekFFA"));
			mDeviceStatus = 5;
		}
	}

	/**
	 * Builds four sections: eight rows under Alarm Status 1, eight under Alarm Status 2, three
	 * operation rows and five relay rows, giving 24 rows plus 4 headers. Nothing is added and no
	 * adapter is set unless all three models are non-null.
	 */
	private void setModelsToUIForSollatekFFA(
			AlarmBitModelSollatekFFA alarmBitModelSollatekFFA, OperationStatusModelSollatekFFA operationStatusModelSollatekFFA,
			RelayStatusModelSollatekFFA relayStatusModelSollatekFFA) {
			
		if (alarmBitModelSollatekFFA != null && operationStatusModelSollatekFFA != null && relayStatusModelSollatekFFA != null) {

			eventList.add(new HeaderSection("Alarm Status 1"));
			// Probe and alarm flags read as YES when true and NO when false, written as literal
			// strings rather than resources.
			eventList.add(new EventAlarmChangeModel("Regulation Probe Faulty",alarmBitModelSollatekFFA.isRegulationFaulty() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Defrost Probe Faulty",alarmBitModelSollatekFFA.isDefrostFaulty() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Condenser Probe Faulty",alarmBitModelSollatekFFA.isCondenserFaulty() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Ambient Probe Faulty",alarmBitModelSollatekFFA.isAmbientFaulty() ? "YES" : "NO"));
			// Door state is the one alarm flag shown as OPEN or CLOSE instead of YES/NO.
			eventList.add(new EventAlarmChangeModel("Door Status",alarmBitModelSollatekFFA.isDoorOpen() ? "OPEN" : "CLOSE"));
			eventList.add(new EventAlarmChangeModel("Door Alarm",alarmBitModelSollatekFFA.isDoorAlarm() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Door Malfunction",alarmBitModelSollatekFFA.isDoorMalfunction() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Refrigeration Faulty",alarmBitModelSollatekFFA.isRefrigerationFaulty() ? "YES" : "NO"));
			eventList.add(new HeaderSection("Alarm Status 2"));
			eventList.add(new EventAlarmChangeModel("High Voltage",alarmBitModelSollatekFFA.isVoltageHigh() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Low Voltage",alarmBitModelSollatekFFA.isVoltageLow() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Defrost",alarmBitModelSollatekFFA.isDefrost() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Condenser High Temperature",alarmBitModelSollatekFFA.isCondenserTempHigh() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Condenser Low Temperature",alarmBitModelSollatekFFA.isCondenserTempLow() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Power Cut",alarmBitModelSollatekFFA.isPowerCut() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Moved/Tilted",alarmBitModelSollatekFFA.isMovedOrTilted() ? "YES" : "NO"));
			eventList.add(new EventAlarmChangeModel("Cooler Disable",alarmBitModelSollatekFFA.isCoolerDisabled() ? "YES" : "NO"));
			eventList.add(new HeaderSection("Operation Status"));
			// Operation status values are strings taken straight from the model getters; the
			// generic labels Status 1 to 3 map to status, mode and other status.
			eventList.add(new EventAlarmChangeModel("Status 1",operationStatusModelSollatekFFA.getStatus()));
			eventList.add(new EventAlarmChangeModel("Status 2",operationStatusModelSollatekFFA.getMode()));
			eventList.add(new EventAlarmChangeModel("Status 3",operationStatusModelSollatekFFA.getOtherStatus()));
			eventList.add(new HeaderSection("Relay Status"));
			// Relay flags read ON when true and OFF when false.
			eventList.add(new EventAlarmChangeModel("Compressor Relay",relayStatusModelSollatekFFA.isCompresserIsOn() ? "ON" : "OFF"));
			eventList.add(new EventAlarmChangeModel("Evaporator Fan Relay",relayStatusModelSollatekFFA.isEvaporatorFanIsOn() ? "ON" : "OFF"));
			eventList.add(new EventAlarmChangeModel("Condenser Fan Relay",relayStatusModelSollatekFFA.isCondenserFanIsOn() ? "ON" : "OFF"));
			eventList.add(new EventAlarmChangeModel("Lights Relay",relayStatusModelSollatekFFA.isLightIsOn() ? "ON" : "OFF"));
			eventList.add(new EventAlarmChangeModel("Heater Relay",relayStatusModelSollatekFFA.isHeaterIsOn() ? "ON" : "OFF"));
			// A fresh adapter is built over the now-complete eventList and attached; rows are
			// never added after this point.
			eventAdapter = new EvenAlarmChangeAdapter(this, eventList);
			lstEventData.setAdapter(eventAdapter);
		}
	}

	/*
	 * It showing the values of alarm bits for sollatek.
	 */
	private void setModelsToUIForSollatek(
			AlarmBitModelSollatek alarmBitModelSollatek,StatusBitModelSollatek statusBitModelSollatek) {
		
			// Both Sollatek models are required; if either is null, the list stays empty and no
			// adapter is attached.
			if(statusBitModelSollatek !=null && alarmBitModelSollatek !=null){

				// The alarm section has nine rows and the status section five, so the list ends
				// with 14 rows plus 2 headers.
				eventList.add(new HeaderSection("Alarm Change Bit"));
				// For the probes, a true flag means the probe is reported Faulty; false shows OK.
				eventList.add(new EventAlarmChangeModel("Probe1 Status",
						alarmBitModelSollatek.isProbe1Status() ? "Faulty" : "OK"));
				eventList.add(new EventAlarmChangeModel("Probe2 Status",
						alarmBitModelSollatek.isProbe2Status() ? "Faulty" : "OK"));
				// Unlike the FFA builder, door text comes from the strdooropen and strdoorclose
				// string resources.
				eventList.add(new EventAlarmChangeModel("Door Status",
						alarmBitModelSollatek.isDoorStatus() ? getResources().getString(
								R.string.strdooropen) : getResources().getString(
										R.string.strdoorclose)));
				eventList.add(new EventAlarmChangeModel("Low Voltage",
						alarmBitModelSollatek.isLowVoltage() ? "YES" : "NO"));
				eventList.add(new EventAlarmChangeModel("High Voltage",
						alarmBitModelSollatek.isHighVoltage() ? "YES" : "NO"));
				// The remaining alarm flags use YES/NO literals; the thresholds in the labels are
				// display text only and are not checked here.
				eventList
				.add(new EventAlarmChangeModel(
						"Compressor running continuously for more than 24 hours",
						alarmBitModelSollatek.isCompressorRunning() ? "YES" : "NO"));
				eventList.add(new EventAlarmChangeModel("Temperature is below 0 Deg C",
						alarmBitModelSollatek.isTempBelowZero() ? "YES" : "NO"));
				eventList.add(new EventAlarmChangeModel("Temperature is above 10 Deg C",
						alarmBitModelSollatek.isTempAboveTen() ? "YES" : "NO"));
				eventList.add(new EventAlarmChangeModel("Eco mode",
						alarmBitModelSollatek.isEcoModeOn() ? "YES" : "NO"));

				eventList.add(new HeaderSection("Status Change Bit"));
				// Status flags are shown as ON or OFF literals.
				eventList.add(new EventAlarmChangeModel("Compressor Status",
						statusBitModelSollatek.isCompressorStatus() ? "ON"
								: "OFF"));
				eventList.add(new EventAlarmChangeModel("Heater Status",
						statusBitModelSollatek.isHeaterStatus() ? "ON" : "OFF"));
				eventList.add(new EventAlarmChangeModel("Fan Status",
						statusBitModelSollatek.isFanStatus() ? "ON" : "OFF"));
				eventList.add(new EventAlarmChangeModel("Light Status",
						statusBitModelSollatek.isLightStatus() ? "ON" : "OFF"));
				// Operation mode is a string taken from the model and shown unchanged.
				eventList.add(new EventAlarmChangeModel("Operation Mode",
						statusBitModelSollatek.getStateOfOperation()));

				eventAdapter = new EvenAlarmChangeAdapter(this, eventList);
				lstEventData.setAdapter(eventAdapter);
			}

	}

	/**
	 * Setting the model values to Screen.
	 * 
	 * @param eventBitModel
	 * @param alarmBitModel
	 */
	private void setModelsToUI(EventBitModel eventBitModel,
			AlarmBitModel alarmBitModel) {
		// Builds an event section of nine rows, then an alarm section of 22 rows. All labels and
		// on/off values come from string resources, so they follow the device language.
		if (eventBitModel != null) {
			eventList.add(new HeaderSection(getResources().getString(
					R.string.streventchange)));
			// State of operation is shown as the string the model returns, while the eight rows
			// after it map booleans to stron or stroff.
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strstateofoperation), eventBitModel
					.getStateOfOperation()));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strbuzzer),
					eventBitModel.isBuzzer() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strdeicing),
					eventBitModel.isDeicing() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strfan),
					eventBitModel.isFan() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strlighting),
					eventBitModel.isLighting() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strcompressorlower),
					eventBitModel.isCompressor() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strstatelock),
					eventBitModel.isStateLock() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList
			.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strstatebattery),
					eventBitModel.isStateBattery() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strcdfan),
					eventBitModel.isCdFan() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));

			// Setting the alarm Values
			eventList.add(new HeaderSection(getResources().getString(
					R.string.stralarmchange)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strcirculationconde),
					alarmBitModel.isCirculationCondenser() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strhighvoltage),
					alarmBitModel.isHighVoltage() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strlowvoltage),
					alarmBitModel.isLowVoltage() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList
			.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strtempoutextrem),
					alarmBitModel.isTemperatureOutsideExtreme() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strfancurrent),
					alarmBitModel.isFanCurrent() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmdoor),
					alarmBitModel.isAlarmDoor() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strcompressorcurrent),
					alarmBitModel.isCompressorCurrent() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strdoorstatus),
					alarmBitModel.isDoorStatus() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList
			.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmcondesor),
					alarmBitModel.isAlarmCondenser() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmdeficiency),
					alarmBitModel.isAlarmDeficiency() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmevaporator),
					alarmBitModel.isAlarmEvaporator() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmfreezing),
					alarmBitModel.isAlarmFreezing() ? getResources().getString(
							R.string.stron) : getResources().getString(
									R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralrmref),
					alarmBitModel.isAlarmRefrigerator() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralrcompre),
					alarmBitModel.isAlarmCompressor() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmenvi),
					alarmBitModel.isAlarmEnvironment() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmrech),
					alarmBitModel.isAlarmRecharging() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			// These three temperature rows read the underscore-named getters of the alarm model as
			// they stand.
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strtchotemp),
					alarmBitModel.isTc_hot_temperature() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strlowtbtemp),
					alarmBitModel.isTb_low_temperature() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.strthightemp),
					alarmBitModel.isT_high_temperature() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList
			.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmtemdeci),
					alarmBitModel.isAlarmTemperature_decing() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmbatteryacti),
					alarmBitModel.isAlarmBatteryActivate() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));
			eventList
			.add(new EventAlarmChangeModel(getResources().getString(
					R.string.stralarmtempcompre),
					alarmBitModel.isAlarmTemperatureCompressor() ? getResources()
							.getString(R.string.stron) : getResources()
							.getString(R.string.stroff)));

			// The adapter is created only after both sections are in eventList, so it is attached
			// once with the complete list.
			eventAdapter = new EvenAlarmChangeAdapter(this, eventList);
			lstEventData.setAdapter(eventAdapter);
		}
	}

	/**
	 * Initialising the screen controls.
	 */
	private void initScreen() {
		// The lookups only succeed after setContentView has inflated eventalarm_changescreen,
		// which is why onCreate calls this method right after it.
		txtBack = (TextView) findViewById(R.id.eventalarm_change_txtback);
		lstEventData = (ListView) findViewById(R.id.eventalarm_change_lst_eventdata);
	}

	/**
	 * Setting the Listener to Controls.
	 */
	private void setListener() {
		// The activity acts as the listener, so every click is routed through onClick below.
		txtBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back control's id is handled; finish closes this screen, and any other id falls
		// through to the default case and is ignored.
		switch (v.getId()) {
		case R.id.eventalarm_change_txtback:
			finish();
			break;
		default:
			break;
		}
	}
}
