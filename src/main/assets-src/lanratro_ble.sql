-- The command database that DBHelper.createDataBase() copies from the app's assets
-- (file name R.string.DB_NAME). The build (pom.xml, phase initialize) runs
--   sqlite3 src/main/assets/lanratro_ble.db < src/main/assets-src/lanratro_ble.sql
-- before aapt packs src/main/assets, so edit this file, never the .db.
--
-- A command name the app sends (BluetoothDeviceActor.applyPassword / deviceIsReadyForCommunication)
-- is looked up in OperationType; its ID is the `case` of BluetoothDeviceActor.makeRequestByte that
-- shapes the frame. Its OperationSequence rows name the characteristic written and the opcode
-- (Address, hex text for the cases from 92 up, decimal text for the controller parameters).

CREATE TABLE Services (
    ID          INTEGER PRIMARY KEY,
    ServiceUUID TEXT NOT NULL            -- lower case, as UUID.toString() gives it
);

CREATE TABLE Characteristics (
    ID             INTEGER PRIMARY KEY,
    CharName       TEXT,
    CharUUID       TEXT NOT NULL,
    ServiceId      INTEGER NOT NULL REFERENCES Services (ID),
    DeviceId       INTEGER,
    IsObservable   INTEGER NOT NULL,     -- 1: notifications are switched on after discovery
    CharReturnType TEXT
);

CREATE TABLE OperationType (
    ID            INTEGER PRIMARY KEY,   -- the case number in makeRequestByte
    OperationName TEXT NOT NULL UNIQUE   -- the command name the app sends
);

CREATE TABLE OperationSequence (
    ID           INTEGER PRIMARY KEY,
    OperationId  INTEGER NOT NULL REFERENCES OperationType (ID),
    CharId       INTEGER NOT NULL REFERENCES Characteristics (ID),
    Operation    TEXT NOT NULL,          -- Write or Read
    Address      TEXT,
    Bytes        INTEGER,
    MinValue     REAL,
    MaxValue     REAL,
    DefaultValue REAL,
    Unit         TEXT,
    DataType     TEXT,
    EmdId        INTEGER                 -- 91: read by ReadAllEMDParameters
);

CREATE TABLE eddystone_conf (
    operationId   INTEGER PRIMARY KEY,   -- rows 1 to 9 are read, in this order
    operationName TEXT,
    commandId     TEXT,                  -- decimal text of each request byte
    subCommandId  TEXT,
    parameterId   TEXT
);

CREATE TABLE sollatek_ffa_parameter (
    OperationName TEXT,
    OperationKey  TEXT,
    Unit          TEXT,
    MinValue      TEXT,
    MaxValue      TEXT,
    groupName     TEXT
);

-- Read by position after rowid, so the column order is fixed.
CREATE TABLE sollatek_gbr_parameter (
    commandName   TEXT,
    commandId     INTEGER,
    subCommandId  INTEGER,
    parameterId   INTEGER,
    commandType   INTEGER,
    minValue      REAL,
    maxValue      REAL,
    unit          TEXT,
    operationType TEXT
);

-- One row per device type; FirmwareDetailsService replaces it with the server's record.
CREATE TABLE firmware_details (
    RowNumber          INTEGER,
    SmartDeviceTypeId  INTEGER,
    Name               TEXT,
    Manufacturer       TEXT,
    SerialNumberPrefix TEXT,
    LatestFirmware     REAL,
    ModifiedOn         TEXT,
    FileName           TEXT
);

-- The device's command service: requests are written to 8146c203, replies come as
-- notifications on 8146c201.
INSERT INTO Services (ID, ServiceUUID) VALUES
    (1, '81469e83-ef6f-42af-b1c6-f339dbdce2ea');

INSERT INTO Characteristics (ID, CharName, CharUUID, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES
    (1, 'Command',  '8146c203-ef6f-42af-b1c6-f339dbdce2ea', 1, 1, 0, 'byte[]'),
    (2, 'Response', '8146c201-ef6f-42af-b1c6-f339dbdce2ea', 1, 1, 1, 'byte[]');

-- Commands. The frame each case builds is in the comment; <op> is the Address.
INSERT INTO OperationType (ID, OperationName) VALUES
    (91,  'ReadAllEMDParameters'),              -- A3 01 <addr> <bytes> for every EmdId 91 row
    (92,  'Provide Password'),                  -- 8A <password>
    (93,  'Get Date Time'),                     -- 82
    (94,  'Get Sensor Setting'),                -- 8B
    (95,  'Set Date Time'),                     -- 03 <seconds LE4> <time zone>
    (96,  'Set Sensor Interval'),               -- 02 <health> <environment>
    (97,  'Set Stanby ON/OFF'),                 -- 0A <0|1>
    (98,  'Diagnostic'),                        -- 1E 02 <on>
    (99,  'DiagnosticCompressor'),              -- 1E 03 01 <on>
    (100, 'DiagnosticEvaporter'),               -- 1E 03 02 <on>
    (101, 'DiagnosticHeater'),                  -- 1E 03 03 <on>
    (102, 'DiagnosticLight'),                   -- 1E 03 04 <on>
    (103, 'DiagnosticDisplay'),                 -- 1E 03 05 <on>
    (104, 'Reset Device'),                      -- 83 (restart)
    (105, 'Factory Reset Device'),              -- 84 02
    (106, 'Read Event Count'),                  -- 86
    (107, 'Set Advertisment Interval'),         -- 08 <interval 2>
    (108, 'DFU'),                               -- 8E
    (109, 'Read All Event Data'),               -- 80
    (110, 'Set Sensor Thresold'),               -- 09 <threshold> <pin time>
    (119, 'Setting Test Device'),               -- 16 <4 x int32 BE>
    (120, 'Set Deep Sleep Enable/Disable'),     -- 11 00
    (121, 'Read Available Unread Event Data'),  -- 92
    (122, 'GetDoorStatus'),                     -- A0
    (125, 'Provide Multiple Password'),         -- AA <group> <password>
    (127, 'Global Power Tx'),                   -- 9E 01 01
    (129, 'Set Global Tx power of device'),     -- 1B 01 01 <tx>
    (139, 'Read All Hub Event');                -- A4

INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Address, Bytes, MinValue, MaxValue, DefaultValue, Unit, DataType, EmdId) VALUES
    (92,  92,  1, 'Write', '8A', 0, 0, 0, 0, '', '', 0),
    (93,  93,  1, 'Write', '82', 0, 0, 0, 0, '', '', 0),
    (94,  94,  1, 'Write', '8B', 0, 0, 0, 0, '', '', 0),
    (95,  95,  1, 'Write', '03', 0, 0, 0, 0, '', '', 0),
    (96,  96,  1, 'Write', '02', 0, 0, 0, 0, '', '', 0),
    (97,  97,  1, 'Write', '0A', 0, 0, 0, 0, '', '', 0),
    (98,  98,  1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (99,  99,  1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (100, 100, 1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (101, 101, 1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (102, 102, 1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (103, 103, 1, 'Write', '1E', 0, 0, 0, 0, '', '', 0),
    (104, 104, 1, 'Write', '83', 0, 0, 0, 0, '', '', 0),
    (105, 105, 1, 'Write', '84', 0, 0, 0, 0, '', '', 0),
    (106, 106, 1, 'Write', '86', 0, 0, 0, 0, '', '', 0),
    (107, 107, 1, 'Write', '08', 0, 0, 0, 0, '', '', 0),
    (108, 108, 1, 'Write', '8E', 0, 0, 0, 0, '', '', 0),
    (109, 109, 1, 'Write', '80', 0, 0, 0, 0, '', '', 0),
    (110, 110, 1, 'Write', '09', 0, 0, 0, 0, '', '', 0),
    (119, 119, 1, 'Write', '16', 0, 0, 0, 0, '', '', 0),
    (120, 120, 1, 'Write', '11', 0, 0, 0, 0, '', '', 0),
    (121, 121, 1, 'Write', '92', 0, 0, 0, 0, '', '', 0),
    (122, 122, 1, 'Write', 'A0', 0, 0, 0, 0, '', '', 0),
    (125, 125, 1, 'Write', 'AA', 0, 0, 0, 0, '', '', 0),
    (127, 127, 1, 'Write', '9E', 0, 0, 0, 0, '', '', 0),
    (129, 129, 1, 'Write', '1B', 0, 0, 0, 0, '', '', 0),
    (139, 139, 1, 'Write', 'A4', 0, 0, 0, 0, '', '', 0);

-- Controller (EMD) parameters. Each is read by ReadAllEMDParameters (EmdId 91: A3 01 <addr> <bytes>)
-- and written under its own name (1E 01 <addr> 02 01 01 <value BE2>); the ID is the case that
-- formats the value in parseEmdData. The address is the controller's register number in decimal.
-- Min and Max of -1000 mark a parameter that the app never writes.
INSERT INTO OperationType (ID, OperationName) VALUES
    (1,  'Serial Number'),
    (2,  'Temperature Unit'),
    (3,  'Firmware Version'),
    (4,  'Generic Model'),
    (5,  'Model Deployed'),
    (6,  'Deployed Supply Voltage'),
    (7,  'IOS Enabled'),
    (11, 'Set Temperature Normal Mode'),
    (12, 'Differential Temperature Normal Mode'),
    (13, 'Set Temperature IS1'),
    (14, 'Differential Temperature IS1'),
    (15, 'Set Temperature IS2'),
    (16, 'Differential Temperature IS2'),
    (17, 'Temperature to Move Normal to IS1'),
    (23, 'Delta Temperature 1'),
    (29, 'Delta Temperature 2'),
    (30, 'Delta Temperature 3'),
    (38, 'Low Voltage Cut Out'),
    (39, 'Low Voltage Reconnect'),
    (40, 'High Voltage Cut Out'),
    (41, 'High Voltage Reconnect'),
    (46, 'Temperatures in Table'),
    (47, 'Alarms in Table'),
    (48, 'Parameters in Table'),
    (49, 'Night Mode'),
    (50, 'ES2 Mode'),
    (65, 'Melting Phase'),
    (66, 'Compressor Alarm Ignition Time'),
    (67, 'Compressor Consecutive Cycles'),
    (68, 'Alarm Deficiency Time'),
    (69, 'Alarm Lock Out Deficiency Time'),
    (70, 'External Probe Lower Threshold'),
    (71, 'External Probe Upper Threshold'),
    (76, 'Defrost Interval'),
    (77, 'Defrost Duration'),
    (78, 'Compressor Minimum Off Time'),
    (79, 'Compressor Minimum On Time'),
    (80, 'Door Open Alarm Delay'),
    (81, 'Light Off Delay');

INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Address, Bytes, MinValue, MaxValue, DefaultValue, Unit, DataType, EmdId) VALUES
    (1,  1,  1, 'Write', '0',   18, -1000, -1000, 0,  '',        'Text',        91),
    (2,  2,  1, 'Write', '18',  2,  0,     1,     0,  '',        'Unit',        91),
    (3,  3,  1, 'Write', '20',  2,  -1000, -1000, 0,  '',        'Version',     91),
    (4,  4,  1, 'Write', '22',  2,  -1000, -1000, 0,  '',        'Code',        91),
    (5,  5,  1, 'Write', '24',  2,  -1000, -1000, 0,  '',        'Code',        91),
    (6,  6,  1, 'Write', '26',  2,  -1000, -1000, 0,  '',        'Code',        91),
    (7,  7,  1, 'Write', '28',  2,  -1000, -1000, 0,  '',        'Hex',         91),
    (11, 11, 1, 'Write', '36',  2,  -10,   15,    4,  'Celsius', 'Temperature', 91),
    (12, 12, 1, 'Write', '38',  2,  1,     10,    3,  'Celsius', 'Temperature', 91),
    (13, 13, 1, 'Write', '40',  2,  -10,   15,    6,  'Celsius', 'Temperature', 91),
    (14, 14, 1, 'Write', '42',  2,  1,     10,    3,  'Celsius', 'Temperature', 91),
    (15, 15, 1, 'Write', '44',  2,  -10,   15,    8,  'Celsius', 'Temperature', 91),
    (16, 16, 1, 'Write', '46',  2,  1,     10,    3,  'Celsius', 'Temperature', 91),
    (17, 17, 1, 'Write', '48',  2,  -10,   25,    12, 'Celsius', 'Temperature', 91),
    (23, 23, 1, 'Write', '50',  2,  0,     10,    2,  'Celsius', 'Temperature', 91),
    (29, 29, 1, 'Write', '52',  2,  0,     10,    4,  'Celsius', 'Temperature', 91),
    (30, 30, 1, 'Write', '54',  2,  0,     10,    6,  'Celsius', 'Temperature', 91),
    (38, 38, 1, 'Write', '76',  2,  80,    250,   90, 'Volt',    'Voltage',     91),
    (39, 39, 1, 'Write', '78',  2,  80,    250,   100,'Volt',    'Voltage',     91),
    (40, 40, 1, 'Write', '80',  2,  80,    280,   260,'Volt',    'Voltage',     91),
    (41, 41, 1, 'Write', '82',  2,  80,    280,   250,'Volt',    'Voltage',     91),
    (46, 46, 1, 'Write', '30',  2,  0,     1000,  0,  '',        'Number',      91),
    (47, 47, 1, 'Write', '32',  2,  0,     1000,  0,  '',        'Number',      91),
    (48, 48, 1, 'Write', '34',  2,  0,     1000,  0,  '',        'Number',      91),
    (49, 49, 1, 'Write', '84',  2,  0,     2,     0,  '',        'Mode',        91),
    (50, 50, 1, 'Write', '86',  2,  0,     1,     0,  '',        'Mode',        91),
    (65, 65, 1, 'Write', '88',  2,  0,     1,     0,  '',        'Mode',        91),
    (66, 66, 1, 'Write', '62',  2,  0,     255,   30, 'Minute',  'Number',      91),
    (67, 67, 1, 'Write', '64',  2,  0,     100,   3,  '',        'Number',      91),
    (68, 68, 1, 'Write', '68',  2,  0,     255,   60, 'Minute',  'Number',      91),
    (69, 69, 1, 'Write', '70',  2,  0,     255,   120,'Minute',  'Number',      91),
    (70, 70, 1, 'Write', '56',  2,  -30,   30,    -5, 'Celsius', 'Temperature', 91),
    (71, 71, 1, 'Write', '58',  2,  -30,   30,    20, 'Celsius', 'Temperature', 91),
    (76, 76, 1, 'Write', '90',  2,  0,     24,    6,  'Hour',    'Number',      91),
    (77, 77, 1, 'Write', '92',  2,  0,     60,    20, 'Minute',  'Number',      91),
    (78, 78, 1, 'Write', '94',  2,  0,     30,    3,  'Minute',  'Number',      91),
    (79, 79, 1, 'Write', '96',  2,  0,     30,    1,  'Minute',  'Number',      91),
    (80, 80, 1, 'Write', '98',  2,  0,     60,    2,  'Minute',  'Number',      91),
    (81, 81, 1, 'Write', '100', 2,  0,     60,    5,  'Minute',  'Number',      91);

-- Beacon configuration read by read_eddystone_conf: 9D <frame> <sub> (157 = 0x9D).
INSERT INTO eddystone_conf (operationId, operationName, commandId, subCommandId, parameterId) VALUES
    (1, 'Frame Types',              '157', '1', '1'),
    (2, 'iBeacon UUID',             '157', '2', '1'),
    (3, 'iBeacon Major Minor RSSI', '157', '2', '2'),
    (4, 'iBeacon Broadcast',        '157', '2', '3'),
    (5, 'Eddystone UID',            '157', '3', '1'),
    (6, 'Eddystone UID Broadcast',  '157', '3', '3'),
    (7, 'Eddystone URL',            '157', '4', '1'),
    (8, 'Eddystone URL Broadcast',  '157', '4', '3'),
    (9, 'Eddystone TLM Broadcast',  '157', '5', '3');

-- No firmware is known until the server names one: LatestFirmware 0, as for a missing row.
INSERT INTO firmware_details (RowNumber, SmartDeviceTypeId, Name, Manufacturer, SerialNumberPrefix, LatestFirmware, ModifiedOn, FileName) VALUES
    (1, 1, 'Lanratro Cooler', 'Lanratro', 'EMD-CD0111', 0, '', ''),
    (2, 2, 'Sollatek EMD',    'Sollatek', 'EMD-CD0211', 0, '', ''),
    (3, 4, 'Lanratro Hub',    'Lanratro', 'IMB-SH0111', 0, '', ''),
    (4, 5, 'Sollatek FFA',    'Sollatek', 'FFA-CD0211', 0, '', '');
