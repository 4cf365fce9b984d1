/*
 * Shows Bluetooth LE devices from a BLEDatabase in two sections: saved (persistent) devices under
 * one header and newly found ones under another. Row taps and delete taps are routed to a
 * BLEDevlistInterface listener. updateAdapter stores the latest RxBleDevice scan list, re-reads
 * both device lists from the database and redraws. getView lays out rows from those cached lists,
 * while getCount reads the database lists on each call. Before a tapped device reaches the
 * listener, it is matched against the scan list by MAC address, so a device absent from the last
 * scan is passed on as null.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.fenvevo2.R;
import com.fenvevo.fenvevo2.bluetooth.BLEDatabase;
import com.fenvevo.fenvevo2.bluetooth.BLEDevice;
import com.fenvevo.fenvevo2.bluetooth.intefaces.BLEDevlistInterface;
import com.fenvevo.fenvevo2.data.config.Config;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для списка устройств.
 * Поддерживает как постоянные устройства, так и те которые только были обнаружены (возможно)
 */
public class DevicesListAdapter extends ArrayAdapter<BLEDevice> {

    private BLEDatabase database;
    private AppCompatActivity activity;
    /**
     * Receives connect and remove requests from row taps and delete-button taps.
     */
    public BLEDevlistInterface listener;
    /**
     * Latest scan results from updateAdapter; null until its first call, in which case
     * getRealDevice finds no device.
     */
    List<RxBleDevice> rxDevices;
    /**
     * Lists taken from the database and used by getView; they are set in the constructor and
     * refreshed in updateAdapter.
     */
    ArrayList<BLEDevice> persistentDevs;
    ArrayList<BLEDevice> foundedDevs;

    private  View.OnClickListener clickPersistentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BLEDevice dd = (BLEDevice) v.getTag();
            if (listener == null || dd==null) return;
            listener.connectToPersistent(dd);
        }
    };
    private  View.OnClickListener clickNonPersistentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BLEDevice dd = (BLEDevice) v.getTag();
            if (listener == null || dd==null) return;
            listener.connectToNonPersistent(dd);
        }
    };
    /**
     * Bound to each persistent row's delete button; the device comes from the button's tag, which
     * getView sets.
     */
    private  View.OnClickListener delListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null)return;
            BLEDevice dd = (BLEDevice) v.getTag();
            listener.removeFromPersistent(dd);
        }
    };


    public DevicesListAdapter(AppCompatActivity activity, BLEDatabase database, BLEDevlistInterface listener) {
        super(activity, R.layout.bledev_list_item_layout);
        this.activity = activity;
        this.database = database;
        this.listener = listener;
        persistentDevs = database.getPersistentDevs();
        foundedDevs = this.database.getFoundedDevs();
    }

    /**
     * Число строк: устройства обеих групп плюс заголовок каждой непустой группы
     */
    @Override
    public int getCount() {
        // Reads the database on each call rather than the cached lists; 2 persistent and 3 found
        // devices give (2+1) + (3+1) = 7 rows.
        int pers = database.getPersistentDevs().size();
        int found = database.getFoundedDevs().size();
        int szlist = 0;
        if(pers>0){
            szlist += pers+1;
        }
        if(found>0){
            szlist += found+1;
        }
        return szlist;
    }

    /**
     * Обновляем всё что нужно. Передаём список устройств
     * @param devices
     */
    public void updateAdapter(List<RxBleDevice> devices){
        this.rxDevices = devices;
        persistentDevs = database.getPersistentDevs();
        foundedDevs = database.getFoundedDevs();
        // Makes the list call getCount and getView again, so rows are rebuilt from the refreshed
        // lists.
        notifyDataSetChanged();
    }


    /**
     * Надо построить список так:
     * есть постоянные устройства, есть просто найденные, и значит ли что нужно строчки типа Постоянные, их пользователь залил,
     * обнаруженные - пользователь мог и не заливать. Ещё Нажатие должно различаться, но числа тоже могут меняться
     * Точнее там так : либо пропускается первая строчка постоянные устройства или две - обнаруженные устройства
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View rowView = null;
        // hastPers is the row of the persistent header, or -1 when there are no persistent
        // devices, so no position matches it.
        int hastPers = -1;
        if( persistentDevs.size()>0)hastPers = 0;
        // absPos is the row of the found-devices header: right after the persistent block, row 0
        // with no persistent devices, and -1 when nothing was found. With 2 persistent and 3 found
        // devices, row 0 is a header, rows 1-2 are persistent, row 3 is a header and rows 4-6 are
        // found devices.
        int absPos = hastPers + 1 + persistentDevs.size();
        if(foundedDevs.size()==0)absPos = -1;
        if(position==hastPers || position==absPos){
            // Header rows use a separate layout that holds only a caption.
            rowView = layoutInflater.inflate(R.layout.bledevcategory_list_item_layout, null);
            TextView btCatName = (TextView) rowView.findViewById(R.id.btcatn);
            if(position==hastPers)btCatName.setText(R.string.localdevices);
            if(position==absPos)btCatName.setText(R.string.fdevices);
        }else{
            rowView = layoutInflater.inflate(R.layout.bledev_list_item_layout, null);
            ImageView btImageView = (ImageView) rowView.findViewById(R.id.btimview);
            TextView btDevName = (TextView) rowView.findViewById(R.id.btdevname);
            TextView btDevDescr = (TextView) rowView.findViewById(R.id.btdevdescr);
            ImageView btImGoodView = rowView.findViewById(R.id.btcheckimage);
            ImageButton delButton = rowView.findViewById(R.id.btdelbutton);
            // Persistent rows lie between the two headers, or run to the end when there is no
            // found section; position-1 skips the persistent header.
            if(position>hastPers && (position<absPos || absPos==-1)) {
                int realpos = position - 1;
                if(realpos<persistentDevs.size()) {
                    BLEDevice dd = persistentDevs.get(realpos);
                    btImageView.setImageResource(R.drawable.bt);
                    if (dd.isScanned()) {
                        btImageView.setImageResource(R.drawable.btact);
                    }
                    String tty = dd.getID();
                    // Names the device by the last five characters of its ID with colons removed,
                    // so an ID ending in "AB:CD" becomes "ABCD".
                    if (tty.length() > 5) tty = tty.substring(tty.length() - 5);
                    btDevName.setText("Device: Fenvevo " + tty.replace(":", ""));
                    btDevDescr.setText(dd.getID() + "");
                    // Unscanned devices use the unselected colour, while scanned or connected
                    // devices use the selected colour; only connected ones show the check mark.
                    if (dd.isScanned()==false) {
                        btDevName.setTextColor(activity.getResources().getColor(R.color.color_text_unselected));
                        btDevDescr.setTextColor(activity.getResources().getColor(R.color.color_text_unselected));
                    }
                    if (dd.isScanned()){
                        btDevName.setTextColor(activity.getResources().getColor(R.color.color_text_selected));
                        btDevDescr.setTextColor(activity.getResources().getColor(R.color.color_text_selected));
                    }
                    if (dd.isConnected()) {
                        btImGoodView.setVisibility(View.VISIBLE);
                        btDevName.setTextColor(activity.getResources().getColor(R.color.color_text_selected));
                        btDevDescr.setTextColor(activity.getResources().getColor(R.color.color_text_selected));
                    }else{
                        btImGoodView.setVisibility(View.INVISIBLE);
                    }
                    LinearLayout cc = rowView.findViewById(R.id.blelistitemlayout);
                    cc.setTag(dd);
                    // The tapped device is first matched to the current scan list; with no match
                    // the listener receives null.
                    cc.setOnClickListener((View.OnClickListener) v -> {
                            listener.connectToPersistent(getRealDevice(dd));
                    });
                    if(Config.INSTANCE.isFirstScan()){
                        dd.isScanned();
                    }
                    delButton.setTag(dd);
                    delButton.setOnClickListener(delListener);
                }
            }
            if(position>absPos && absPos!=-1){
                // Found rows are offset by the persistent block and both headers, or only by their
                // own header. With 2 persistent devices, position 4 maps to found index 0; with
                // none, position 1 maps to index 0.
                int realpos = persistentDevs.size()>0?(position-persistentDevs.size()-2):(position-1);
                BLEDevice dd = foundedDevs.get(realpos);
                String tty = dd.getID();
                if(tty.length()>5)tty=tty.substring(tty.length()-5);
                btDevName.setText("Device: Fenvevo "+tty.replace(":",""));
                btDevDescr.setText(dd.getID()+"");
                btImGoodView.setVisibility(View.INVISIBLE);
                // Found rows are never marked connected and have no delete action, so the check
                // mark and delete button are hidden.
                delButton.setVisibility(View.INVISIBLE);
                LinearLayout cc = rowView.findViewById(R.id.blelistitemlayout);
                cc.setTag(dd);
                cc.setOnClickListener((View.OnClickListener) v -> {
                        listener.connectToNonPersistent(getRealDevice(dd));
                });
            }

        }
        return rowView;
    }

    /**
     * Looks up dev's ID among the scanned devices' MAC addresses. On a match it attaches that
     * RxBleDevice to dev and returns dev itself. Otherwise it returns null, including when no scan
     * list has been supplied or the list is empty.
     */
    private BLEDevice getRealDevice(BLEDevice dev){
        BLEDevice realDev = null;
        if(rxDevices!=null && rxDevices.size()>0) {
            for(RxBleDevice rxd:rxDevices){
                if(dev.getID().equals(rxd.getMacAddress())){
                    dev.setRxDevice(rxd);
                    realDev = dev;
                }
            }
        }
        return realDev;
    }
}
