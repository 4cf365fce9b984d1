package com.fenvevo.fenvevo2.bluetooth.model;

/**
 * 16-bit UUIDs as hex strings. The FFxx values are vendor-defined; 180F, 2A19 and 2A26 are
 * standard Bluetooth assigned numbers (Battery Service, Battery Level, Firmware Revision String).
 */
public final class DeviceCharUUID {
    public final static String DEVICE_SERVICE_UUID_CONFIG = "FFF0";
    public final static String DEVICE_CHAR_UUID_CREEPING_LINE_RECORDING = "FFE0"; //	Запись бегущей строки
    public final static String DEVICE_CHAR_UUID_BLUETOOTH_POWER = "FFE1"; //	Управлять мощностью Bluetooth
    //Serial Number
    public final static String DEVICE_CHAR_UUID_CHECK_SERIAL_NUMBER = "FFE2";

    public final static String DEVICE_CHAR_UUID_WRITE_IMAGE = "FFF1"; //	Block data stream receiving, Indicator successful receiving block
    public final static String DEVICE_CHAR_UUID_STATUS_REQUEST = "FFF2"; //	Запрос состояния
    public final static String DEVICE_CHAR_UUID_IMAGE_ID_TO_DISPLAY = "FFF3"; //	Настройка показа изображения
    public final static String DEVICE_CHAR_UUID_READ_IMAGES_COUNT = "FFF4"; //	Чтение общего кол-ва изображений во флэш памяти устройства
    public final static String DEVICE_CHAR_UUID_READ_IMAGES_IDS = "FFF5"; //	Считывание ID имеющихся изображений во флэш памяти устройства
    public final static String DEVICE_CHAR_UUID_DEVICE_COMMANDS = "FFF6"; //	Управляющие команды
    public final static String DEVICE_CHAR_UUID_ERASE_IMAGE_BY_ID = "FFF7"; //	Стирание указанного изображения по ID
    public final static String DEVICE_CHAR_UUID_TIME_AFTER_DISCONNECTING = "FFF8"; //	Настройка времени показа после отключения устройства от сети, мин
    public final static String DEVICE_CHAR_UUID_BRIGHTNESS_SETTING = "FFF9"; //	Настройка яркости часов
    public final static String DEVICE_CHAR_UUID_SINGLE_COLOR_PIXEL_RECORDING = "FFFB"; //		Запись одноцветных пикселей
    public final static String DEVICE_CHAR_UUID_UNIQUE_PROCESSOR_ID = "FFFD"; //компании-производителя
    public final static String DEVICE_CHAR_UUID_RECORD_PIXELS_TWO_COLOR = "FFFC"; //	Запись пикселей двухцветного ряда
    //Battery level
    public final static String DEVICE_CHAR_UUID_BATTERY_LEVEL = "2A19";
    public final static String DEVICE_CHAR_UUID_FIRMWARE_VERSION = "2A26"; //Firmware version (0x2A26)
    //0x180F device battery
    public final static String DEVICE_SERVICE_UUID_CONFIG_BATTERY = "180F";
}
