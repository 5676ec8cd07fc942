package com.zendeto.configuration;

/**
 * Codes are not unique. 0x92 belongs to both READ_AVAILABLE_UNREAD_EVENT and
 * READ_ALL_SAVED_EVENT_LANRATRO_HUB_COUNT, and the LANRATRO_EMD_ values reuse 0x00, 0x18 and 0x20.
 * Compare constants, not values, because a lookup by value cannot tell these apart.
 */
public enum Commands {
    SET_CHANGE_PASSWORD(0x01),
    SET_INTERVAL(0x02),
    SET_REAL_TIME_CLOCK(0x03),
    SET_GPS_LOCATION(0x04),
    SET_MAJOR_MINOR_VERSION(0x05),
    SET_IBEACON_UUID(0x06),
    SET_SERIAL_NUMBER(0x07),
    SET_ADVERTISING_PERIOD(0x08),
    SET_SENSOR_THRESHOLD(0x09),
    SET_STANDBY_MODE(0x0A),
    SET_DOOR_OPEN_ANGLE(0x0B),
    SET_CAMERA_SETTING(0x0C),
    ENABLE_TAKE_PICTURE(0x0D),
    SET_CAMERA_FACTORY_DEFAULT_SETTING(0x0E),
    SET_MAC_ADDRESS(0x0F),
    READ_CALIBRATE_GYRO(0x10),
    SET_DEEP_SLEEP(0x11),
    SET_CAMERA2_SETTING(0x12),
    DELETE_IMAGE(0x13),
    SET_ENERGY_METER_CALIBRATION(0x14),
    SET_RELAY_STATUS(0x15),
    SET_PROGRAMMING_PARAMETERS(0x16),
    SET_SH_APN(0x17),
    SET_BOTTLE_DIAMETER(0x18),
    SET_EDDYSTONE(0x19),
    SET_GLOBAL_TX_POWER(0x1B),
    SET_DOOR_OPEN_COUNT(0x1C),
    SET_ENERGY_SAVNG_MODE(0x1D),
    SET_WATER_METER_CONFIG(0x20),


    FETCH_DATA(0x80),
    FIRMWARE_DETAIL(0x81),
    CURRENT_TIME(0x82),
    RESTART_DEVICE(0x83),
    RESET_DEVICE(0x84),
    CURRENT_SENSOR_DATA(0x85),
    EVENT_COUNT(0x86),
    LATEST_N_EVENTS(0x87),
    ERASE_EVENT_DATA(0x88),
    SOUND_BUZZER(0x89),
    SET_VALIDATE_PASSWORD(0x8A),
    READ_CONFIGURATION_PARAMETER(0x8B),
    READ_IMAGE_DATA(0x8C),
    READ_IMAGE_SPECIFIC_SEQUENCE(0x8D),
    SET_DEVICE_IN_DFU(0x8E),
    TAKE_PICTURE(0x8F),
    READ_GYROSCOPE_DATA(0x90),
    READ_CAMERA_SETTING(0x91),
    READ_AVAILABLE_UNREAD_EVENT(0x92),
    MODIFY_LAST_READ_EVENT_INDEX(0x93),
    READ_LATITUDE_LONGITUDE(0x94),
    READ_OLDEST_N_EVENT(0x95),
    READ_CAMERA2_SETTING(0x96),
    READ_ENERGY_METER_ALL_PARAMETER(0x97),
    READ_IMAGE_FILE_TABLE(0x98),
    /**
     * Negative values lie outside the one-byte code range. getByte turns -1, -2 and -3 into 0xFF,
     * 0xFE and 0xFD.
     */
    DFU(-1),
    STM_DFU(0x99),
    READ_ALL_PROGRAMMING_PARAMETERS(0x9A),
    GET_DISTANCE(0x9B),
    GET_SH_APN(0x9C),
    READ_EDDYSTONE(0x9D),
    READ_GLOBAL_TX_POWER(0x9E),


    READ_STANDBY_STATUS(-2),
    READ_TAKE_PICTURE_STATUS(-3),
    READ_ENERGY_SAVING_VALUE(0xA1),
    READ_DIAGNOSTIC_PARAMETER(0xA0),

    GET_SERIAL_NUMBER_OF_DEVICE(0xA2),
    READ_WATER_METER_CONFIG(0xA6),
    READ_ALL_SAVED_EVENT_LANRATRO(0xA4),
    READ_ALL_SAVED_EVENT_LANRATRO_HUB_COUNT(0x92),
    MODIFY_LANRATRO_HUB_EVENT_COUNT(0x5D),
    PROVIDE_MULTIPLE_PASSWORD(0xAA),
    SERVE_UNLOCK_AND_RESET(0x1E),
    READ_FFA_PARAMETER(0xA8),

    //Lanratro_Hub commands
    //Current sensor parameter responses (1st byte - packet data type)
    LANRATRO_EMD_SERIAL_NUMBER(0x00),                              //in Bytes
    /**
     * LANRATRO_EMD_ values are packet data types with their own numbering, so they may overlap the
     * command codes above.
     */
    LANRATRO_EMD_UNIT_OF_DEPLOY_TEMP(0x18),
    LANRATRO_EMD_FIRMWARE_VERSION(0x20),
    LANRATRO_EMD_GENERIC_MODEL_RECOGNIGATION(0x22),
    LANRATRO_EMD_MODEL_DEPLOYED(0x24),                             //0:US, 1:Canada
    LANRATRO_EMD_DEPLOYED_SUPPLY_VOLTAGE(0x26),                    //in Volts
    LANRATRO_EMD_IOS_ENABLED(0x28),                                //1/0
    LANRATRO_EMD_NO_OF_TEMP_IN_TABLE(0x30),                        //Number of sensed temp recorded
    LANRATRO_EMD_NO_OF_ALARMS_IN_TABLE(0x32),                      //Number of alarms recorded
    LANRATRO_EMD_NO_OF_PARAMETERS_IN_TABLE(0x34),                  //Number of parameters recorded
    LANRATRO_EMD_SET_TEMP_NORMAL_MODE(0x36),                       //Value in Deg.F
    LANRATRO_EMD_DIFFERENTIAL_TEMP_NORMAL_MODE(0x38),              //Value in Deg.F
    LANRATRO_EMD_SET_TEMP_IS_1(0x40),                              //Value in Deg.F
    LANRATRO_EMD_DIFFERENTIAL_TEMP_IS_1(0x42),                     //Value in Deg.F
    LANRATRO_EMD_SET_TEMP_IS_2(0x44),                              //Value in Deg.F
    LANRATRO_EMD_DIFFERENTIAL_TEMP_IS_2(0x46),                     //Value in Deg.F
    LANRATRO_EMD_TEMP_TO_MOVE_NORMAL_IS_1(0x48),                   //Value in Deg.F
    LANRATRO_EMD_DELTA_TEMP_1(0x50),                               //Value in Deg.F, delta_temp determines the temperature at which system should react when temperature exceeds set_temperature
    LANRATRO_EMD_DELTA_TEMP_2(0x52),                               //Value in Deg.F
    LANRATRO_EMD_DELTA_TEMP_3(0x54),                               //Value in Deg.F
    LANRATRO_EMD_EXTERNAL_PROBE_TEMP_LOWER_THRESHOLD(0x56),        //Value in Deg.F
    LANRATRO_EMD_EXTERNAL_PROBE_TEMP_UPPER_THRESHOLD(0x58),        //Value in Deg.F
    LANRATRO_EMD_FREEZE_TEMP_TO_ALARM(0x60),                       //Value in Deg.F
    LANRATRO_EMD_COMPRESSOR_ALARM_IGNITION_TIME(0x62),             //Value in Minutes
    LANRATRO_EMD_COMPRESSOR_CONSECUTIVE_NO_OF_CYCLE(0x64),
    LANRATRO_EMD_COMPRESSOR_DECREASE_TEMP_TO_EXIT_ALARM(0x66),
    LANRATRO_EMD_ALARM_DEFICIENCY_TIME(0x68),                      //Value in Minutes
    LANRATRO_EMD_ALARM_LOCK_OUT_DEFICIENCY_TIME(0x70),             //Value in Minutes
    LANRATRO_EMD_INCREASE_TEMP_TO_ENTER_ALARM(0x72),               //Value in Deg.F
    LANRATRO_EMD_DECREASE_TEMP_TO_EXIT_ALARM(0x74);                 //Value in Deg.F

    /**
     * Held as an int so that the negative values and codes from 0x80 up keep their sign and size.
     * Only getByte narrows them.
     */
    private int value;

    Commands(int value) {
        this.value = value;
    }

    /**
     * Keeps the low eight bits, so codes of 0x80 and above are negative as a Java byte: 0x80 gives
     * -128 and 0xAA gives -86. Use getValue(), or mask with 0xFF, when reading the byte back as a
     * number.
     */
    public byte getByte() {
        return (byte) value;
    }

    public int getValue() {
        return value;
    }
}
