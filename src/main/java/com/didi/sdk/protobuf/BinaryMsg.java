/*
 * A Wire protocol-buffer message with a required int32 field 1 and an optional bytes field 2; its
 * fields are final, and it is made either directly or through Builder, whose build enforces the
 * required field.
 */
package com.didi.sdk.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * 上行的二进制消息：消息类型和原样传递的数据
 */
public final class BinaryMsg extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_TYPE = 0;
    public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public final ByteString payload;

    public BinaryMsg(Integer type, ByteString payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * setBuilder lets Wire carry the builder's unknown fields over into the new message.
     */
    private BinaryMsg(Builder builder) {
        this(builder.type, builder.payload);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BinaryMsg)) {
            return false;
        }
        BinaryMsg o = (BinaryMsg) other;
        // Message.equals(a, b) is the null-safe comparison, so two messages with both fields null
        // are equal.
        return equals(type, o.type) && equals(payload, o.payload);
    }

    @Override
    public int hashCode() {
        // The hash is cached in Message's hashCode field, with 0 meaning not yet computed; a
        // message whose real hash is 0, such as one with both fields null, is recomputed on every
        // call.
        int result = hashCode;
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (payload != null ? payload.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<BinaryMsg> {

        public Integer type;
        public ByteString payload;

        public Builder() {
        }

        /**
         * Copies an existing message's fields so single fields can be changed; a null message
         * leaves the builder empty.
         */
        public Builder(BinaryMsg message) {
            super(message);
            if (message == null) {
                return;
            }
            this.type = message.type;
            this.payload = message.payload;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder payload(ByteString payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public BinaryMsg build() {
            // Fails when type is null because field 1 is REQUIRED; payload may stay null.
            checkRequiredFields();
            return new BinaryMsg(this);
        }
    }
}
