/*
 * An immutable Wire protobuf message for a notice: a uint64 id, five required strings (title,
 * content, link, typeId, typeName) and an optional int32 imgType. Callers fill the nested Builder,
 * and build() checks the required fields before calling the private constructor, which copies
 * every field. equals and hashCode compare all seven fields, and the hash is cached in the
 * hashCode field inherited from Message.
 */
package com.didi.sdk.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class BlueWhaleNoticeReq extends Message {

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_ID = 0L;
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_CONTENT = "";
    public static final String DEFAULT_LINK = "";
    public static final String DEFAULT_TYPEID = "";
    public static final String DEFAULT_TYPENAME = "";
    public static final Integer DEFAULT_IMGTYPE = 0;

    /**
     * The tag numbers identify fields in the encoded bytes, so changing one breaks reading data
     * written before the change. A UINT64 is held in a signed Long, so values above Long.MAX_VALUE
     * read as negative.
     */
    @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long id;

    /**
     * 标题
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String title;

    /**
     * 信息
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String content;

    /**
     * 链接
     */
    @ProtoField(tag = 4, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String link;

    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String typeId;

    @ProtoField(tag = 6, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String typeName;

    /**
     * This is the only field not marked REQUIRED, so it may be null after build().
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public final Integer imgType;

    /**
     * This constructor skips the builder's required-field check, so any field may be null here.
     */
    public BlueWhaleNoticeReq(Long id, String title, String content, String link, String typeId, String typeName, Integer imgType) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.link = link;
        this.typeId = typeId;
        this.typeName = typeName;
        this.imgType = imgType;
    }

    private BlueWhaleNoticeReq(Builder builder) {
        this(builder.id, builder.title, builder.content, builder.link, builder.typeId, builder.typeName, builder.imgType);
        // Passes the builder to Message, which carries the builder's unknown fields into this
        // message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof BlueWhaleNoticeReq)) return false;
        BlueWhaleNoticeReq other = (BlueWhaleNoticeReq) object;
        // The two-argument equals from Message is null-safe, so fields that are null on both sides
        // count as equal.
        return equals(id, other.id)
                && equals(title, other.title)
                && equals(content, other.content)
                && equals(link, other.link)
                && equals(typeId, other.typeId)
                && equals(typeName, other.typeName)
                && equals(imgType, other.imgType);
    }

    @Override
    public int hashCode() {
        // Zero means the hash is not yet computed. If every field is null the result is 0, so it
        // is recomputed on each call; the value is still correct, only not cached.
        int result = hashCode;
        if (result == 0) {
            result = id != null ? id.hashCode() : 0;
            result = result * 37 + (title != null ? title.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (link != null ? link.hashCode() : 0);
            result = result * 37 + (typeId != null ? typeId.hashCode() : 0);
            result = result * 37 + (typeName != null ? typeName.hashCode() : 0);
            result = result * 37 + (imgType != null ? imgType.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<BlueWhaleNoticeReq> {

        public Long id;
        public String title;
        public String content;
        public String link;
        public String typeId;
        public String typeName;
        public Integer imgType;

        public Builder() {
        }

        /**
         * A null message leaves every field unset, the same as the no-argument constructor.
         */
        public Builder(BlueWhaleNoticeReq message) {
            super(message);
            if (message == null) return;
            this.id = message.id;
            this.title = message.title;
            this.content = message.content;
            this.link = message.link;
            this.typeId = message.typeId;
            this.typeName = message.typeName;
            this.imgType = message.imgType;
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        /**
         * 标题
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * 信息
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * 链接
         */
        public Builder link(String link) {
            this.link = link;
            return this;
        }

        public Builder typeId(String typeId) {
            this.typeId = typeId;
            return this;
        }

        public Builder typeName(String typeName) {
            this.typeName = typeName;
            return this;
        }

        public Builder imgType(Integer imgType) {
            this.imgType = imgType;
            return this;
        }

        @Override
        public BlueWhaleNoticeReq build() {
            // The check runs before construction. A builder missing id, title, content, link,
            // typeId or typeName fails here instead of producing a message without them.
            checkRequiredFields();
            return new BlueWhaleNoticeReq(this);
        }
    }
}
