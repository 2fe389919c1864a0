/*
 * Lists PrayerTime entries, each with a switch that turns the alarm for that prayer on or off.
 * Binding sets the time, name and switch state; flipping the switch saves the state in
 * SessionManager under the lowercased prayer name, then schedules or cancels an AlarmManager
 * broadcast to AlarmReceiver whose request code is the row position. scheduleAlarm and cancelAlarm
 * build the same intent and request code, which is what lets a cancel match the pending intent a
 * schedule created. context is set only in createPrayerTimeHolder, and RecyclerView creates a
 * holder before it binds one, so the listener code always runs after it is set.
 */
package com.qualafen.muslime.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.qualafen.muslime.controller.utils.AlarmReceiver;
import com.qualafen.muslime.controller.utils.data.SessionManager;
import com.qualafen.muslime.free.R;
import com.qualafen.muslime.model.PrayerTime;
import com.qualafen.muslime.prayertime.PrayerTimeFragment;

import java.util.Calendar;
import java.util.List;

public class PrayerTimeAdapter extends RecyclerView.Adapter{

    private List<PrayerTime> prayerTimes;
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Taken from the parent in createPrayerTimeHolder; null until the first holder is created.
     */
    private Context context;

    public PrayerTimeAdapter(List<PrayerTime> prayerTimes) {
        this.prayerTimes = prayerTimes;
    }

    @Override
    public int getItemCount() {
        return prayerTimes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPrayerTimeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPrayerTime((PrayerTimeViewHolder) holder, position);
    }

    public PrayerTimeViewHolder createPrayerTimeHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_prayer_time, parent, false);
        return new PrayerTimeViewHolder(view);

    }

    /**
     * holder and position are final so the anonymous switch listener below can use them.
     */
    public void bindPrayerTime(final PrayerTimeViewHolder holder, final int position) {
        final PrayerTime info = prayerTimes.get(position);
        holder.timeView.setText(info.getTime());
        holder.nameView.setText(info.getName());
        // A recycled holder still has the listener of the row it showed before; it must not hear
        // this row's state being set.
        holder.enabledSwitch.setOnCheckedChangeListener(null);
        holder.enabledSwitch.setChecked(info.isEnabled());
        holder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For a prayer named "Fajr" that is switched on, this stores key "fajr" with value
                // "true".
                SessionManager.getInstance(context).savePreference(info.getName().toLowerCase(),
                        String.valueOf(isChecked));
                if(!isChecked){
                    // The row position doubles as the request code, e.g. row 2 cancels the alarm
                    // that scheduleAlarm registered with code 2.
                    holder.cancelAlarm(position);
                }else{
                    holder.scheduleAlarm(position, info.getTime());
                }
                // Called after every toggle, in both directions, once the alarm has been scheduled
                // or cancelled.
                PrayerTimeFragment.newInstance().setDateClickListeners();
            }
        });
        // Selection is set again on every bind, so a recycled holder does not keep the previous
        // row's selected look.
        holder.itemView.setSelected(selectedPosition == position);
    }

    public class PrayerTimeViewHolder extends RecyclerView.ViewHolder implements View. OnClickListener {


        public LinearLayout rowBackground;
        public TextView timeView;
        public TextView nameView;
        public Switch enabledSwitch;


        public PrayerTimeViewHolder(View itemView) {
            super(itemView);
            rowBackground = itemView.findViewById(R.id.rowBackground);
            timeView = itemView.findViewById(R.id.text_prayerTime);
            nameView = itemView.findViewById(R.id.text_prayerName);
            enabledSwitch = itemView.findViewById(R.id.switch_enabledNotification);
            itemView.setOnClickListener(this);
        }


        /**
         * Turns "05:30" into a Calendar set to today at 05:30:00, while the milliseconds keep the
         * current time's value; a string with no ":" throws ArrayIndexOutOfBoundsException and
         * non-numeric parts throw NumberFormatException.
         */
        private Calendar parseTime(String time) {
            String[] parts = time.split(":"); //parts[0] = hour, parts[1] = minute
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 00);
            return calendar;

        }

        // Only times still ahead today get an alarm
        public void scheduleAlarm(int requestCode, String time) {
            Calendar calendar = parseTime(time);
            // At 14:00, for example, "13:15" is skipped and "18:40" is scheduled for today.
            if (calendar.getTimeInMillis() >= System.currentTimeMillis()) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                // AlarmReceiver gets the request code through this extra.
                intent.putExtra("STARTID", requestCode);
                // With flags 0, an existing PendingIntent with the same request code and matching
                // intent is returned as is; extras are not compared when matching.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, requestCode,
                                intent, 0);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // setExact exists from API 19; on older versions set already delivers at the exact
                // time.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // RTC would not wake the device: a due alarm would wait until the device next
                    // wakes.
                    // RTC_WAKEUP is used, so the alarm wakes the device and fires on time.
                    am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }else {
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        }

    /**
     * Builds the intent without the STARTID extra; because extras are ignored in PendingIntent
     * matching, it still matches the one scheduleAlarm made with the same request code, and if
     * nothing was scheduled the cancel finds no alarm to remove.
     */
    public void cancelAlarm(int requestCode) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, requestCode,
                        intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }


        public void onClick(View view) {
            view.setSelected(true);
            // selectedPosition changes between the two calls, so notifyItemChanged receives the previous value
            // first and the new one second.
            PrayerTimeAdapter.this.notifyItemChanged(selectedPosition);
            selectedPosition = getAdapterPosition();
            PrayerTimeAdapter.this.notifyItemChanged(selectedPosition);
            // The name is read back from the row's TextView and only logged.
            String name = nameView.getText().toString();
            Log.d("##MUSLIME",name);
        }
    }
}
