package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "setLocation" command without a fix; it serializes as an empty object.
 */
class EmptySetLocationPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGsetLocation setLocation;

    /**
     * Its only field is transient, so Gson writes {} for this payload.
     */
    public EmptySetLocationPayload(SGsetLocation setLocation) {
        this.setLocation = setLocation;
    }
}
