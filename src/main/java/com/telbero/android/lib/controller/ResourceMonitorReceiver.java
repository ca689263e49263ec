/*
 * Receives the local resource broadcasts and updates every pending resource list in
 * ResourceMonitor, then runs each batch whose list has emptied and whose commands are set. While
 * walking the batches, it points the monitor's current-list and current-commands fields at each
 * batch in turn, because performBufferedCommands acts on those fields.
 */
package com.telbero.android.lib.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Type 1 and any other type add the message to each pending resource list where it is not already
 * present. Types 2 to 4 remove it.
 */
class ResourceMonitorReceiver extends BroadcastReceiver {

    final ResourceMonitor owner;

    ResourceMonitorReceiver(ResourceMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // notification
        boolean resourceDone = true;
        String message = intent.getStringExtra("message");
        // A missing type extra reads as 0 and falls to the default branch as an addition.
        int receivedType = intent.getIntExtra("type", 0);
        switch (receivedType) {
            case 1:
                Log.v(owner.tag, "added notification for view : " + message);
                resourceDone = false;
                break;
            case 2:
                // onPageFinished
                Log.i(owner.tag, "onPageFinished notification for view : " + message);
                break;

            case 3:
                Log.w(owner.tag, "error notification for view : " + message);
                break;
            case 4:
                Log.w(owner.tag, "cancel notification for view : " + message);
                break;

            default:
                resourceDone = false;
        }

        int size = owner.resourceListsList.size();
        // When registered is false, the lists stay untouched and only the final log runs.
        if (ResourceMonitor.registered) {
            for (int i = 0; i < size; i++) {
                owner.tempResourceList = owner.resourceListsList.get(i);
                // A resource list whose stopMonitoringResources has not come yet has no commands.
                owner.tempSgCommands = i < owner.tempSgCommandsList.size() ? owner.tempSgCommandsList.get(i) : null;


                if (!resourceDone && !owner.tempResourceList.contains(message)) {
                    // Add to the list
                    owner.tempResourceList.add(message);
                } else if (resourceDone) {

                    if (owner.tempResourceList.contains(message))
                        // Remove from the list
                        owner.tempResourceList.remove(message);
                }


                // A flush shrinks both lists by one, so size is reloaded and i is stepped back to
                // revisit the entry that moved into slot i. For example, with three batches and
                // the first flushed at i = 0, size becomes 2 and the next pass checks index 0
                // again.
                if (owner.getPendingResourceCount() == 0) {
                    if (owner.tempSgCommands != null) {
                        Log.i(owner.tag, "list is null perfom");
                        owner.performBufferedCommands();
                        size = owner.resourceListsList.size();
                        i--;
                    }
                }

            }

            // With no batch left, listening stops, and a later registerReceiver registers again.
            if (owner.resourceListsList.size() == 0) {
                owner.unregisterReceiver();
            }

        }
        Log.v(owner.tag, "ResourceMonitorList -> " + owner.tempResourceList.toString());
    }


}
