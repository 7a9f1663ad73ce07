// Stand-in for chivorn's SmartMaterialSpinner: a platform Spinner filled by setItem that reports only picked items.
// Like the library's hint, no item is reported selected until one is picked (setSelection), and each pick is reported once.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class SmartMaterialSpinner<T> extends Spinner {
    private OnItemSelectedListener listener;
    private boolean picked;
    private int reported = INVALID_POSITION;

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        picked = false;
        reported = INVALID_POSITION;
        setAdapter(adapter);
    }

    private void report(int position) {
        if (!picked || position == reported || listener == null) return;
        reported = position;
        listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
    }

    @Override
    public void setSelection(int position) {
        picked = true;
        super.setSelection(position);
        // The spinner shows item 0 from the start, so picking it changes nothing the platform would report.
        report(position);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
        super.setOnItemSelectedListener(l == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                report(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                l.onNothingSelected(parent);
            }
        });
    }
}
