/*
 * Declares protocol-buffer types for input events and session state: two enums (SessionStatus,
 * TouchAction) and five message classes. TouchEvent carries a list of TouchPoint, and MotionEvent2
 * carries its own scalars plus a list of PointerCoords. Bytes come in through each class's static
 * PARSER, whose private constructor reads tags in a loop and fills an immutable message. Code that
 * creates messages sets fields on a Builder and calls build or buildPartial, which copy the fields
 * and their presence bits (one bit per scalar in an int bitField0_) into a fresh message.
 * Descriptors and reflection accessor tables sit in static fields of CommonProto, filled by the
 * static block at the end from an embedded serialized descriptor; enum getDescriptor calls and
 * every internalGetFieldAccessorTable call read those fields.
 */
package com.garretix.sdk.protobuf;

/**
 * Groups the nested message, builder and enum types with the descriptor state they share. Its
 * static initializer at the end fills that state, and the JVM runs it the first time any static
 * member of CommonProto is used, for example getFileDescriptor called from an enum's
 * getDescriptor.
 */
public final class CommonProto {
  /**
   * Each session state carries two numbers: index is its position among the enum's descriptor
   * values, and value is the number written on the wire. The two differ by one here: S_READY has
   * index 1 but number 0, and S_INVALID uses number -1. That is why the wire number is stored
   * separately from the position.
   */
  public enum SessionStatus
      implements com.google.protobuf.ProtocolMessageEnum {
    S_INVALID(0, -1),
    S_READY(1, 0),
    S_QUEUEING(2, 1),
    S_CLOSED(3, 2),
    S_BACKGROUND(4, 3),
    ;

    /**
     * Zero-based position of this constant in the descriptor's value list; only getValueDescriptor
     * reads it.
     */
    private final int index;
    /**
     * Wire number returned by getNumber and matched by forNumber; it may be negative, as
     * S_INVALID's -1 shows.
     */
    private final int value;

    private SessionStatus(int index, int value) {
      this.index = index;
      this.value = value;
    }

    /**
     * Returns the wire number, not the ordinal: S_CLOSED gives 2, while its ordinal is 3.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to a constant by switching on it. Any number outside -1..3, such as
     * 4 or -2, yields null, so callers have to treat null as an unrecognized value instead of
     * dereferencing it.
     */
    public static SessionStatus forNumber(int value) {
      switch (value) {
        case -1: return S_INVALID;
        case 0: return S_READY;
        case 1: return S_QUEUEING;
        case 2: return S_CLOSED;
        case 3: return S_BACKGROUND;
        default: return null;
      }
    }

    /**
     * Adapter that lets the protocol buffers runtime look constants up by number through the
     * EnumLiteMap interface. It forwards to forNumber, so it also returns null for unknown
     * numbers.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<SessionStatus>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<SessionStatus>() {
            public SessionStatus findValueByNumber(int number) {
              return SessionStatus.forNumber(number);
            }
          };

    /**
     * Looks the descriptor value up by index, not by number. A negative number such as S_INVALID's
     * -1 could not be used as a list position, while its index 0 can.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * Fetches the enum type at position 1 of the file's enum list. The position must match where
     * SessionStatus sits in the embedded descriptor, or reflection would describe the wrong enum.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return com.garretix.sdk.protobuf.CommonProto.getFileDescriptor().getEnumTypes().get(1);
    }

    /**
     * Snapshot of values() taken once during enum initialization, in declaration order.
     */
    private static final SessionStatus[] VALUES = values();

    // @@protoc_insertion_point(enum_scope:SessionStatus)
  }

  /**
   * Touch phases. Wire numbers start at 1 while indices start at 0, so ACTION_UP is index 0 and
   * number 1, and a decoded 0 is not a valid action.
   */
  public enum TouchAction
      implements com.google.protobuf.ProtocolMessageEnum {
    ACTION_UP(0, 1),
    ACTION_DOWN(1, 2),
    ACTION_MOVE(2, 3),
    ;

    private final int index;
    private final int value;

    private TouchAction(int index, int value) {
      this.index = index;
      this.value = value;
    }

    public final int getNumber() { return value; }

    /**
     * Reverse lookup for the numbers 1 to 3; 0 and every other number give null. TouchPoint's
     * parser relies on this null to divert an unrecognized action into its unknown fields.
     */
    public static TouchAction forNumber(int value) {
      switch (value) {
        case 1: return ACTION_UP;
        case 2: return ACTION_DOWN;
        case 3: return ACTION_MOVE;
        default: return null;
      }
    }

    private static com.google.protobuf.Internal.EnumLiteMap<TouchAction>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<TouchAction>() {
            public TouchAction findValueByNumber(int number) {
              return TouchAction.forNumber(number);
            }
          };

    /**
     * Uses index rather than number, so ACTION_MOVE (number 3) resolves to position 2 of the
     * descriptor's value list.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * Reads the enum type at position 2 of the file's enum list, while SessionStatus uses position
     * 1. These positions have to follow the order of the enums inside the embedded descriptor.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return com.garretix.sdk.protobuf.CommonProto.getFileDescriptor().getEnumTypes().get(2);
    }

    private static final TouchAction[] VALUES = values();

    // @@protoc_insertion_point(enum_scope:TouchAction)
  }

  /**
   * Read-side view shared by TouchEvent and its Builder. It adds nothing to MessageOrBuilder, so
   * code typed against it can only use the generic reflection accessors.
   */
  public interface TouchEventOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
  }
  /**
   * Immutable message with one repeated field: a list of TouchPoint entries under field number 1.
   * Instances come from the parsing constructor via PARSER, from Builder.buildPartial, or from the
   * shared default instance.
   */
  public static final class TouchEvent extends
      com.google.protobuf.GeneratedMessage
      implements TouchEventOrBuilder {
    // Use TouchEvent.newBuilder() to construct.
    private TouchEvent(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Only the builder's unknown fields are captured here. points_ itself is filled in
      // afterwards by Builder.buildPartial, which writes result.points_ directly.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Bypasses field setup entirely. The static block uses it for the default instance and then
     * calls initFields, so points_ is null until that call.
     */
    private TouchEvent(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty instance returned by getDefaultInstance. Builder.mergeFrom compares against it
     * by identity to skip work.
     */
    private static final TouchEvent defaultInstance;
    /**
     * Every caller gets the same object, which has no points and no unknown fields.
     */
    public static TouchEvent getDefaultInstance() {
      return defaultInstance;
    }

    public TouchEvent getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields whose tags this class does not recognize, so that writeTo can emit them again
     * after the known fields.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER. It reads tags until readTag returns 0 or
     * parseUnknownField reports an end-group tag. Tag 10 is field 1 with wire type 2 (1 << 3 | 2),
     * a length-delimited TouchPoint. The local mutable_bitField0_ records whether points_ was
     * replaced by a fresh ArrayList during this parse, which the finally block needs to know.
     */
    private TouchEvent(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Starts from defaults, so a stream without any field 1 leaves points_ as the shared empty
      // list rather than null.
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which is the normal way the loop ends.
            case 0:
              done = true;
              break;
            // Java picks a case by value, so listing default before case 10 changes nothing.
            // Unrecognized tags are copied into the unknown-field builder. A false return means an
            // end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // On the first point seen, the shared empty list is swapped for a private ArrayList
              // and bit 0x1 records it. Later points then append to the same list, so entries of
              // the field spread through the stream are concatenated in order.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                points_ = new java.util.ArrayList<TouchPoint>();
                mutable_bitField0_ |= 0x00000001;
              }
              // readMessage goes through TouchPoint.PARSER's partial parse, so a point without its
              // required fields is still accepted here. The gap only shows later, through
              // isInitialized.
              points_.add(input.readMessage(TouchPoint.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching the half-built message lets Builder.mergeFrom(CodedInputStream) keep every
        // point read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rethrown as InvalidProtocolBufferException with the same
        // message text, and it also carries the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike. The list is wrapped unmodifiable only if this parse
        // allocated it, and the unknown fields are frozen, so even the partial message attached to
        // an exception has its final shape.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          points_ = java.util.Collections.unmodifiableList(points_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Entry point for decoding bytes. parsePartialFrom builds a message without checking required
     * fields; the parseFrom variants inherited from AbstractParser add that check and throw when
     * isInitialized is false.
     */
    public static com.google.protobuf.Parser<TouchEvent> PARSER =
        new com.google.protobuf.AbstractParser<TouchEvent>() {
      public TouchEvent parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new TouchEvent(input, extensionRegistry);
      }
    };

    /**
     * Lets the runtime reach PARSER from any instance, for example when it parses a nested field
     * of this type generically.
     */
    @java.lang.Override
    public com.google.protobuf.Parser<TouchEvent> getParserForType() {
      return PARSER;
    }

    /**
     * Reflection support. The shared table in CommonProto is bound to this class and its Builder
     * on first use by ensureFieldAccessorsInitialized, and later calls return the same table.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garretix.sdk.protobuf.CommonProto.touchEventFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garretix.sdk.protobuf.CommonProto.TouchEvent.class, com.garretix.sdk.protobuf.CommonProto.TouchEvent.Builder.class);
    }

    // repeated .TouchPoint points = 1;
    private java.util.List<TouchPoint> points_;
    /**
     * Reads the list directly, since a message never holds a nested field builder.
     */
    public int getPointsCount() {
      return points_.size();
    }
    public TouchPoint getPoints(int index) {
      return points_.get(index);
    }

    /**
     * The default for the repeated field is the shared immutable empty list, so points_ is never
     * null once this has run.
     */
    private void initFields() {
      points_ = java.util.Collections.emptyList();
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 known false, 1 known true. Caching
     * works because a message's fields do not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * A TouchEvent has no required field of its own, so it is initialized exactly when every point
     * is. One point lacking its action makes the whole event fail, while an empty list passes.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      for (int i = 0; i < getPointsCount(); i++) {
        if (!getPoints(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Calls getSerializedSize first so this message's size is memoized before any bytes go out.
     * Points are written in list order as field 1, each with a length prefix, and unknown fields
     * come last.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      for (int i = 0; i < points_.size(); i++) {
        output.writeMessage(1, points_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Adds the framed size of each point and of the unknown fields, then caches the total.
     * Example: a point with id 5, x and y set and action ACTION_DOWN is 2 + 5 + 5 + 2 = 14 bytes,
     * so its frame here is 1 tag byte + 1 length byte + 14 = 16 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < points_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, points_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      // The cached value is never reset, which works only because the message cannot change.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization hook that defers to GeneratedMessage's replacement object.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder holding the prototype's content. Because mergeFrom adopts a non-empty list
     * by reference, the list is copied only when the new builder first modifies it.
     */
    public static Builder newBuilder(TouchEvent prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Variant used when this message is edited as a child of another builder. The parent is told
     * about changes through onChanged.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // @@protoc_insertion_point(message_scope:TouchEvent)
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements TouchEventOrBuilder {
      /**
       * The Builder returns the same accessor table as the message; the first call binds both
       * classes.
       */
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garretix.sdk.protobuf.CommonProto.touchEventFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garretix.sdk.protobuf.CommonProto.TouchEvent.class, com.garretix.sdk.protobuf.CommonProto.TouchEvent.Builder.class);
      }

      // Construct using TouchEvent.newBuilder()
      private Builder() {
        // A top-level builder has no parent. A nested-field builder is created here only when the
        // runtime's alwaysUseFieldBuilders flag is set.
        maybeForceBuilderInitialization();
      }

      /**
       * Child builder constructor. The parent passed to super is what onChanged reports edits to.
       */
      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the flag off, points stay in plain list mode until getPointsFieldBuilder is first
       * called. With it on, the RepeatedFieldBuilder exists from the start.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPointsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets to an empty point list in whichever storage mode is active. List mode gets the
       * shared empty list and loses its ownership bit; builder mode clears the
       * RepeatedFieldBuilder.
       */
      public Builder clear() {
        super.clear();
        if (pointsBuilder_ == null) {
          points_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          pointsBuilder_.clear();
        }
        return this;
      }

      /**
       * Copies through buildPartial, which as a side effect freezes this builder's list by
       * clearing bit 0x1. The next edit here therefore makes a new copy instead of touching the
       * list the clone now shares.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garretix.sdk.protobuf.CommonProto.touchEventDescriptor;
      }

      public com.garretix.sdk.protobuf.CommonProto.TouchEvent getDefaultInstanceForType() {
        return com.garretix.sdk.protobuf.CommonProto.TouchEvent.getDefaultInstance();
      }

      /**
       * Like buildPartial, but rejects a result whose points lack required fields by throwing the
       * exception made by newUninitializedMessageException.
       */
      public com.garretix.sdk.protobuf.CommonProto.TouchEvent build() {
        com.garretix.sdk.protobuf.CommonProto.TouchEvent result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Hands the current points to a new message without copying. In list mode an owned ArrayList
       * is wrapped unmodifiable and the ownership bit is cleared. Builder and message then share
       * one read-only list, and a later addPoints copies it first via ensurePointsIsMutable.
       */
      public com.garretix.sdk.protobuf.CommonProto.TouchEvent buildPartial() {
        com.garretix.sdk.protobuf.CommonProto.TouchEvent result = new com.garretix.sdk.protobuf.CommonProto.TouchEvent(this);
        int from_bitField0_ = bitField0_;
        if (pointsBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            points_ = java.util.Collections.unmodifiableList(points_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.points_ = points_;
        } else {
          // In builder mode the RepeatedFieldBuilder produces the list from its current messages
          // and child builders.
          result.points_ = pointsBuilder_.build();
        }
        onBuilt();
        return result;
      }

      /**
       * Takes a typed fast path when other is a TouchEvent. Any other Message goes to the
       * superclass's reflection-based merge, which works from the descriptor's fields.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garretix.sdk.protobuf.CommonProto.TouchEvent) {
          return mergeFrom((com.garretix.sdk.protobuf.CommonProto.TouchEvent)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Appends other's points after this builder's own and merges unknown fields. For example, a
       * builder holding [a, b] merged with an event holding [c] ends with [a, b, c].
       */
      public Builder mergeFrom(com.garretix.sdk.protobuf.CommonProto.TouchEvent other) {
        // The default instance has no points and no unknown fields, so merging it would change
        // nothing; the identity test skips the work.
        if (other == com.garretix.sdk.protobuf.CommonProto.TouchEvent.getDefaultInstance()) return this;
        if (pointsBuilder_ == null) {
          if (!other.points_.isEmpty()) {
            // When this builder's list is empty, it adopts other's list by reference with the
            // ownership bit cleared instead of copying it. The list is copied only if this builder
            // later changes it.
            if (points_.isEmpty()) {
              points_ = other.points_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensurePointsIsMutable();
              points_.addAll(other.points_);
            }
            onChanged();
          }
        } else {
          if (!other.points_.isEmpty()) {
            // An empty RepeatedFieldBuilder is dropped so the same by-reference adoption as in
            // list mode applies. It is recreated at once only when alwaysUseFieldBuilders demands
            // builder mode.
            if (pointsBuilder_.isEmpty()) {
              pointsBuilder_.dispose();
              pointsBuilder_ = null;
              points_ = other.points_;
              bitField0_ = (bitField0_ & ~0x00000001);
              pointsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getPointsFieldBuilder() : null;
            } else {
              // Otherwise the other event's points are appended to the existing field builder.
              pointsBuilder_.addAllMessages(other.points_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Unlike the message version, this is recomputed on every call, because a builder's fields
       * can still change. It walks the points in whichever storage mode is active.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getPointsCount(); i++) {
          if (!getPoints(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses from a stream and merges the result into this builder. On a parse error, the
       * partial message carried by the exception is still merged in the finally block before the
       * exception propagates, so points read before the fault are kept.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garretix.sdk.protobuf.CommonProto.TouchEvent parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Recovers what the parsing constructor attached via setUnfinishedMessage; it can be
          // null if the failure came before construction.
          parsedMessage = (com.garretix.sdk.protobuf.CommonProto.TouchEvent) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 means points_ is an ArrayList owned by this builder that may be changed in place.
       * When the bit is clear, points_ may be shared with a message or be the shared empty list,
       * and it must be copied first.
       */
      private int bitField0_;

      // repeated .TouchPoint points = 1;
      private java.util.List<TouchPoint> points_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard, called before any in-place change to points_; it copies at most once
       * until the bit is cleared again.
       */
      private void ensurePointsIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          points_ = new java.util.ArrayList<TouchPoint>(points_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Alternative storage for points, null until getPointsFieldBuilder runs. Once it is set,
       * points_ is null and every read and write must go through this object.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          TouchPoint, TouchPoint.Builder, TouchPointOrBuilder> pointsBuilder_;

      /**
       * Reads from whichever storage is active. The pointsBuilder_ check must stay first, because
       * points_ is null in builder mode.
       */
      public int getPointsCount() {
        if (pointsBuilder_ == null) {
          return points_.size();
        } else {
          return pointsBuilder_.getCount();
        }
      }
      public TouchPoint getPoints(int index) {
        if (pointsBuilder_ == null) {
          return points_.get(index);
        } else {
          return pointsBuilder_.getMessage(index);
        }
      }
      /**
       * Appends one point. List mode rejects null with NullPointerException before copying the
       * list, so a failed call leaves the builder unchanged.
       */
      public Builder addPoints(
          TouchPoint value) {
        if (pointsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePointsIsMutable();
          points_.add(value);
          onChanged();
        } else {
          pointsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * Switches to builder mode on the first call. The current list and its ownership bit go to a
       * new RepeatedFieldBuilder, together with the parent for change notices and whether this
       * builder is clean.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          TouchPoint, TouchPoint.Builder, TouchPointOrBuilder> 
          getPointsFieldBuilder() {
        if (pointsBuilder_ == null) {
          pointsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              TouchPoint, TouchPoint.Builder, TouchPointOrBuilder>(
                  points_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          // Cleared so that nothing keeps using the old list after it has passed to
          // pointsBuilder_.
          points_ = null;
        }
        return pointsBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:TouchEvent)
    }

    static {
      // The default instance is built in the static initializer with the no-init constructor
      // followed by initFields, which gives an empty point list and empty unknown fields.
      defaultInstance = new TouchEvent(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:TouchEvent)
  }

  /**
   * Read-side view of TouchPoint and its Builder; like the other OrBuilder interfaces here, it
   * declares no members of its own.
   */
  public interface TouchPointOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
  }
  /**
   * Immutable message for one touch point with four required fields: an int id, float x and y, and
   * a TouchAction. Each field has a presence bit in bitField0_ (0x1 id, 0x2 x, 0x4 y, 0x8 action).
   * Getters do not consult these bits, so getX returns 0 for an unset x and hasX is the only way
   * to tell.
   */
  public static final class TouchPoint extends
      com.google.protobuf.GeneratedMessage
      implements TouchPointOrBuilder {
    // Use TouchPoint.newBuilder() to construct.
    private TouchPoint(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Field values and presence bits are written in afterwards by Builder.buildPartial; only the
      // unknown fields come from the builder here.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * No-init constructor used for the default instance; its fields get their defaults from
     * initFields in the static block.
     */
    private TouchPoint(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final TouchPoint defaultInstance;
    public static TouchPoint getDefaultInstance() {
      return defaultInstance;
    }

    public TouchPoint getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Decodes four tags: 8 reads field 1 as a varint, 21 and 29 read fields 2 and 3 as 4-byte
     * floats (2 << 3 | 5 and 3 << 3 | 5), and 32 reads field 4 as a varint enum. Each recognized
     * field sets its presence bit. A repeated tag overwrites the earlier value, so the last value
     * wins.
     */
    private TouchPoint(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              id_ = input.readInt32();
              break;
            }
            case 21: {
              bitField0_ |= 0x00000002;
              x_ = input.readFloat();
              break;
            }
            case 29: {
              bitField0_ |= 0x00000004;
              y_ = input.readFloat();
              break;
            }
            case 32: {
              // Reads the raw number first and maps it afterwards, so an out-of-range action such
              // as 7 is not lost.
              int rawValue = input.readEnum();
              com.garretix.sdk.protobuf.CommonProto.TouchAction value = com.garretix.sdk.protobuf.CommonProto.TouchAction.forNumber(rawValue);
              if (value == null) {
                // An unrecognized number is stored as unknown field 4 and the action bit stays
                // clear. The message then reports hasAction false and fails isInitialized, yet
                // re-serializing still emits the original number from the unknown fields.
                unknownFields.mergeVarintField(4, rawValue);
              } else {
                // Only a recognized action sets bit 0x8 and replaces the default.
                bitField0_ |= 0x00000008;
                action_ = value;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // As in TouchEvent, the unknown fields are frozen even when parsing fails.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Parser used directly and by TouchEvent's parse of field 1. It skips required-field checks,
     * which build and parseFrom perform instead.
     */
    public static com.google.protobuf.Parser<TouchPoint> PARSER =
        new com.google.protobuf.AbstractParser<TouchPoint>() {
      public TouchPoint parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new TouchPoint(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<TouchPoint> getParserForType() {
      return PARSER;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garretix.sdk.protobuf.CommonProto.touchPointFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garretix.sdk.protobuf.CommonProto.TouchPoint.class, com.garretix.sdk.protobuf.CommonProto.TouchPoint.Builder.class);
    }

    /**
     * Presence bits for the four fields, low bit first in field-number order; only the parsing
     * constructor and Builder.buildPartial write it.
     */
    private int bitField0_;
    // required int32 id = 1;
    private int id_;
    /**
     * True only if field 1 was parsed or set, even when its value equals the default 0.
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getId() {
      return id_;
    }

    // required float x = 2;
    private float x_;
    public boolean hasX() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public float getX() {
      return x_;
    }

    // required float y = 3;
    private float y_;
    public boolean hasY() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public float getY() {
      return y_;
    }

    // required .TouchAction action = 4;
    private com.garretix.sdk.protobuf.CommonProto.TouchAction action_;
    public boolean hasAction() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * Returns ACTION_UP when no action was set, because initFields uses that constant as the
     * default; check hasAction to tell the two apart.
     */
    public com.garretix.sdk.protobuf.CommonProto.TouchAction getAction() {
      return action_;
    }

    /**
     * Defaults are zeros and the first TouchAction constant. These are what getters report for
     * unset fields.
     */
    private void initFields() {
      id_ = 0;
      x_ = 0F;
      y_ = 0F;
      action_ = com.garretix.sdk.protobuf.CommonProto.TouchAction.ACTION_UP;
    }
    /**
     * -1 means unknown, 0 false and 1 true; the value is cached after the first full check.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the four presence bits in order and stops at the first absent one. For example, a
     * point with id, x and y but no action caches 0 and returns false.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasX()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasY()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAction()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order, followed by unknown
     * fields. An unset field is left out, not written as zero.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeFloat(2, x_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeFloat(3, y_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        // The enum goes out as its wire number, so ACTION_DOWN is written as varint 2.
        output.writeEnum(4, action_.getNumber());
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Sums the tag-plus-value sizes of the present fields. With id 5, x and y set and action
     * ACTION_DOWN the total is 2 + 5 + 5 + 2 = 14 bytes, each float taking one tag byte and four
     * data bytes. A negative id such as -1 costs 11 bytes, because an int32 varint is
     * sign-extended to ten bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(2, x_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(3, y_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(4, action_.getNumber());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's present fields into a fresh builder through mergeFrom.
     */
    public static Builder newBuilder(TouchPoint prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // @@protoc_insertion_point(message_scope:TouchPoint)
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements TouchPointOrBuilder {
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garretix.sdk.protobuf.CommonProto.touchPointFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garretix.sdk.protobuf.CommonProto.TouchPoint.class, com.garretix.sdk.protobuf.CommonProto.TouchPoint.Builder.class);
      }

      // Construct using TouchPoint.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * There are no nested message fields here, so nothing is created even when
       * alwaysUseFieldBuilders is set.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Restores each field to its initFields default and clears its presence bit, so hasX and the
       * others report false again.
       */
      public Builder clear() {
        super.clear();
        id_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        x_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000002);
        y_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000004);
        action_ = com.garretix.sdk.protobuf.CommonProto.TouchAction.ACTION_UP;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      /**
       * Copies through buildPartial into a fresh builder. Presence bits travel with the copy,
       * because mergeFrom sets only the fields the partial result has.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garretix.sdk.protobuf.CommonProto.touchPointDescriptor;
      }

      public com.garretix.sdk.protobuf.CommonProto.TouchPoint getDefaultInstanceForType() {
        return com.garretix.sdk.protobuf.CommonProto.TouchPoint.getDefaultInstance();
      }

      /**
       * Builds and then checks the four required fields, throwing UninitializedMessageException
       * when any of their bits is clear.
       */
      public com.garretix.sdk.protobuf.CommonProto.TouchPoint build() {
        com.garretix.sdk.protobuf.CommonProto.TouchPoint result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies all four values but transfers a presence bit only when this builder has it. A
       * builder that never called setY gives a result whose getY is 0 and whose hasY is false.
       */
      public com.garretix.sdk.protobuf.CommonProto.TouchPoint buildPartial() {
        com.garretix.sdk.protobuf.CommonProto.TouchPoint result = new com.garretix.sdk.protobuf.CommonProto.TouchPoint(this);
        int from_bitField0_ = bitField0_;
        // to_bitField0_ starts from zero, so only bits checked below reach the message.
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.x_ = x_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.y_ = y_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.action_ = action_;
        // The presence bits are installed last, after all the values, in one assignment.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garretix.sdk.protobuf.CommonProto.TouchPoint) {
          return mergeFrom((com.garretix.sdk.protobuf.CommonProto.TouchPoint)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merges field by field: each field set in other overwrites this builder's value, and fields
       * unset in other are left alone. Example: a builder with x 1 and y 2 merged with a point
       * carrying only y 5 ends with x 1 and y 5.
       */
      public Builder mergeFrom(com.garretix.sdk.protobuf.CommonProto.TouchPoint other) {
        if (other == com.garretix.sdk.protobuf.CommonProto.TouchPoint.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasX()) {
          setX(other.getX());
        }
        if (other.hasY()) {
          setY(other.getY());
        }
        if (other.hasAction()) {
          setAction(other.getAction());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Recomputed on each call, since the builder may still change; it checks the same four bits
       * as the message version.
       */
      public final boolean isInitialized() {
        if (!hasId()) {
          
          return false;
        }
        if (!hasX()) {
          
          return false;
        }
        if (!hasY()) {
          
          return false;
        }
        if (!hasAction()) {
          
          return false;
        }
        return true;
      }

      /**
       * Stream merge with the same recovery of partial data as TouchEvent's builder: whatever was
       * read before an error is merged in, then the error is rethrown.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garretix.sdk.protobuf.CommonProto.TouchPoint parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.garretix.sdk.protobuf.CommonProto.TouchPoint) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence bits, in the same layout as the message's: 0x1 id, 0x2 x, 0x4 y, 0x8
       * action.
       */
      private int bitField0_;

      // required int32 id = 1;
      private int id_ ;
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Setting any value, even 0, marks the field present, and onChanged informs a parent builder
       * if there is one.
       */
      public Builder setId(int value) {
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }

      // required float x = 2;
      private float x_ ;
      public boolean hasX() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public Builder setX(float value) {
        bitField0_ |= 0x00000002;
        x_ = value;
        onChanged();
        return this;
      }

      // required float y = 3;
      private float y_ ;
      public boolean hasY() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public Builder setY(float value) {
        bitField0_ |= 0x00000004;
        y_ = value;
        onChanged();
        return this;
      }

      // required .TouchAction action = 4;
      private com.garretix.sdk.protobuf.CommonProto.TouchAction action_ = com.garretix.sdk.protobuf.CommonProto.TouchAction.ACTION_UP;
      public boolean hasAction() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Null is refused before any state changes; otherwise the action and its bit are stored
       * together.
       */
      public Builder setAction(com.garretix.sdk.protobuf.CommonProto.TouchAction value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000008;
        action_ = value;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:TouchPoint)
    }

    static {
      // The default instance has every field at its default and no presence bits, so it is not
      // initialized.
      defaultInstance = new TouchPoint(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:TouchPoint)
  }

  /**
   * Read-side view of KeyEvent2 and its Builder, adding nothing to MessageOrBuilder.
   */
  public interface KeyEventOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
  }
  /**
   * Message with a single required int32 keyCode as field 1, tracked by presence bit 0x1. Its
   * descriptor and accessor table are the keyEvent fields of CommonProto.
   */
  public static final class KeyEvent2 extends
      com.google.protobuf.GeneratedMessage
      implements KeyEventOrBuilder {
    // Use KeyEvent2.newBuilder() to construct.
    private KeyEvent2(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Only the unknown fields are taken here; buildPartial assigns keyCode_ and its presence
      // bit.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private KeyEvent2(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final KeyEvent2 defaultInstance;
    public static KeyEvent2 getDefaultInstance() {
      return defaultInstance;
    }

    public KeyEvent2 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses tag 8 (field 1, varint) into keyCode_ and sets the presence bit. Other tags go to
     * unknown fields, and the loop ends at tag 0 or an end-group tag. If keyCode occurs more than
     * once, the last value is kept.
     */
    private KeyEvent2(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              keyCode_ = input.readInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Static parser for KeyEvent2. parsePartialFrom allows a missing keyCode, while parseFrom
     * rejects it.
     */
    public static com.google.protobuf.Parser<KeyEvent2> PARSER =
        new com.google.protobuf.AbstractParser<KeyEvent2>() {
      public KeyEvent2 parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new KeyEvent2(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<KeyEvent2> getParserForType() {
      return PARSER;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garretix.sdk.protobuf.CommonProto.keyEventFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garretix.sdk.protobuf.CommonProto.KeyEvent2.class, com.garretix.sdk.protobuf.CommonProto.KeyEvent2.Builder.class);
    }

    /**
     * A single presence bit, 0x1, for keyCode.
     */
    private int bitField0_;
    // required int32 keyCode = 1;
    private int keyCode_;
    public boolean hasKeyCode() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns 0 when keyCode was never set; hasKeyCode tells that apart from an explicit 0.
     */
    public int getKeyCode() {
      return keyCode_;
    }

    private void initFields() {
      keyCode_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Initialized exactly when keyCode is present; the answer is cached in memoizedIsInitialized.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasKeyCode()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Emits keyCode only if it is present, then the unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, keyCode_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * keyCode 300 costs 3 bytes: one tag byte and a two-byte varint. A message with no keyCode and
     * no unknown fields is 0 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, keyCode_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(KeyEvent2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // @@protoc_insertion_point(message_scope:KeyEvent)
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements KeyEventOrBuilder {
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garretix.sdk.protobuf.CommonProto.keyEventFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garretix.sdk.protobuf.CommonProto.KeyEvent2.class, com.garretix.sdk.protobuf.CommonProto.KeyEvent2.Builder.class);
      }

      // Construct using KeyEvent2.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Returns keyCode to its default 0 and clears the presence bit.
       */
      public Builder clear() {
        super.clear();
        keyCode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garretix.sdk.protobuf.CommonProto.keyEventDescriptor;
      }

      public com.garretix.sdk.protobuf.CommonProto.KeyEvent2 getDefaultInstanceForType() {
        return com.garretix.sdk.protobuf.CommonProto.KeyEvent2.getDefaultInstance();
      }

      public com.garretix.sdk.protobuf.CommonProto.KeyEvent2 build() {
        com.garretix.sdk.protobuf.CommonProto.KeyEvent2 result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies keyCode and moves its presence bit only if this builder has it set.
       */
      public com.garretix.sdk.protobuf.CommonProto.KeyEvent2 buildPartial() {
        com.garretix.sdk.protobuf.CommonProto.KeyEvent2 result = new com.garretix.sdk.protobuf.CommonProto.KeyEvent2(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.keyCode_ = keyCode_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garretix.sdk.protobuf.CommonProto.KeyEvent2) {
          return mergeFrom((com.garretix.sdk.protobuf.CommonProto.KeyEvent2)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Overwrites keyCode only when other has it, then merges the unknown fields.
       */
      public Builder mergeFrom(com.garretix.sdk.protobuf.CommonProto.KeyEvent2 other) {
        if (other == com.garretix.sdk.protobuf.CommonProto.KeyEvent2.getDefaultInstance()) return this;
        if (other.hasKeyCode()) {
          setKeyCode(other.getKeyCode());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        if (!hasKeyCode()) {
          
          return false;
        }
        return true;
      }

      /**
       * Partial data read before a parse error is merged before the error propagates.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garretix.sdk.protobuf.CommonProto.KeyEvent2 parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.garretix.sdk.protobuf.CommonProto.KeyEvent2) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // required int32 keyCode = 1;
      private int keyCode_ ;
      public boolean hasKeyCode() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Marks keyCode present and notifies any parent builder.
       */
      public Builder setKeyCode(int value) {
        bitField0_ |= 0x00000001;
        keyCode_ = value;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:KeyEvent)
    }

    static {
      // The default instance has keyCode absent, so isInitialized is false for it.
      defaultInstance = new KeyEvent2(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:KeyEvent)
  }

  /**
   * Read-side view of MotionEvent2 and its Builder, declaring nothing beyond MessageOrBuilder.
   */
  public interface MotionEventOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
  }
  /**
   * Message with ten required scalars (fields 1 to 10), a repeated int32 pointerIds (field 11) and
   * a repeated PointerCoords (field 12). Presence bits 0x1 through 0x200 cover the scalars in
   * field order. The two lists carry no presence bits and are empty by default.
   */
  public static final class MotionEvent2 extends
      com.google.protobuf.GeneratedMessage
      implements MotionEventOrBuilder {
    // Use MotionEvent2.newBuilder() to construct.
    private MotionEvent2(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // As with the other messages, scalars, lists and presence bits are assigned by
      // Builder.buildPartial after this.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private MotionEvent2(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final MotionEvent2 defaultInstance;
    public static MotionEvent2 getDefaultInstance() {
      return defaultInstance;
    }

    public MotionEvent2 getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Decodes all twelve fields. Each tag is field number << 3 | wire type: 16 is field 2 as a
     * varint int64, and 45 and 53 are fields 5 and 6 as 4-byte floats. For pointerIds both
     * encodings are accepted: 88 is one unpacked element and 90 a packed run.
     */
    private MotionEvent2(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      // Bits 0x400 and 0x800 record whether pointerIds_ and pointerCoords_ were replaced by fresh
      // ArrayLists during this parse. They never reach the message's bitField0_.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // The ten scalar cases each set a presence bit and overwrite the field, so a
              // repeated scalar keeps its last value.
              bitField0_ |= 0x00000001;
              action_ = input.readInt32();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              downTime_ = input.readInt64();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              eventTime_ = input.readInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              metaState_ = input.readInt32();
              break;
            }
            case 45: {
              bitField0_ |= 0x00000010;
              xPrecision_ = input.readFloat();
              break;
            }
            case 53: {
              bitField0_ |= 0x00000020;
              yPrecision_ = input.readFloat();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              deviceId_ = input.readInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              edgeFlag_ = input.readInt32();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              source_ = input.readInt32();
              break;
            }
            case 80: {
              bitField0_ |= 0x00000200;
              flags_ = input.readInt32();
              break;
            }
            case 88: {
              // The first element allocates the list. Later unpacked or packed elements keep
              // appending, so a mix of both encodings yields all values in stream order.
              if (!((mutable_bitField0_ & 0x00000400) == 0x00000400)) {
                pointerIds_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000400;
              }
              pointerIds_.add(input.readInt32());
              break;
            }
            case 90: {
              // In packed form, a byte length is followed by concatenated varints.
              int length = input.readRawVarint32();
              // pushLimit confines reads to the packed run; popLimit below restores the previous
              // limit.
              int limit = input.pushLimit(length);
              // Allocation also requires bytes under the limit, so an empty packed run (length 0)
              // does not replace the shared empty list.
              if (!((mutable_bitField0_ & 0x00000400) == 0x00000400) && input.getBytesUntilLimit() > 0) {
                pointerIds_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000400;
              }
              // Reads varints until the run is used up. For example, a length of 3 holding the
              // encodings of 1 and 300 yields two ids, of one byte and two bytes.
              while (input.getBytesUntilLimit() > 0) {
                pointerIds_.add(input.readInt32());
              }
              // Restores the enclosing limit; without this, the fields after the packed run could
              // not be read.
              input.popLimit(limit);
              break;
            }
            case 98: {
              // Tag 98 is field 12, length-delimited (12 << 3 | 2). Entries are appended in order
              // and parsed partially, so their required fields are checked only by isInitialized.
              if (!((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
                pointerCoords_ = new java.util.ArrayList<PointerCoords>();
                mutable_bitField0_ |= 0x00000800;
              }
              pointerCoords_.add(input.readMessage(PointerCoords.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Each list is wrapped unmodifiable only if this parse allocated it; otherwise it is still
        // the shared empty list from initFields.
        if (((mutable_bitField0_ & 0x00000400) == 0x00000400)) {
          pointerIds_ = java.util.Collections.unmodifiableList(pointerIds_);
        }
        if (((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
          pointerCoords_ = java.util.Collections.unmodifiableList(pointerCoords_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Parser for MotionEvent2: partial through parsePartialFrom and checked through parseFrom.
     */
    public static com.google.protobuf.Parser<MotionEvent2> PARSER =
        new com.google.protobuf.AbstractParser<MotionEvent2>() {
      public MotionEvent2 parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new MotionEvent2(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<MotionEvent2> getParserForType() {
      return PARSER;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garretix.sdk.protobuf.CommonProto.motionEventFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garretix.sdk.protobuf.CommonProto.MotionEvent2.class, com.garretix.sdk.protobuf.CommonProto.MotionEvent2.Builder.class);
    }

    /**
     * Ten presence bits, from 0x1 for action up to 0x200 for flags, in field-number order.
     */
    private int bitField0_;
    // required int32 action = 1;
    private int action_;
    public boolean hasAction() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getAction() {
      return action_;
    }

    // required int64 downTime = 2;
    private long downTime_;
    public boolean hasDownTime() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getDownTime() {
      return downTime_;
    }

    // required int64 eventTime = 3;
    private long eventTime_;
    public boolean hasEventTime() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getEventTime() {
      return eventTime_;
    }

    // required int32 metaState = 4;
    private int metaState_;
    public boolean hasMetaState() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getMetaState() {
      return metaState_;
    }

    // required float xPrecision = 5;
    private float xPrecision_;
    public boolean hasXPrecision() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public float getXPrecision() {
      return xPrecision_;
    }

    // required float yPrecision = 6;
    private float yPrecision_;
    public boolean hasYPrecision() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public float getYPrecision() {
      return yPrecision_;
    }

    // required int32 deviceId = 7;
    private int deviceId_;
    public boolean hasDeviceId() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getDeviceId() {
      return deviceId_;
    }

    // required int32 edgeFlag = 8;
    private int edgeFlag_;
    public boolean hasEdgeFlag() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getEdgeFlag() {
      return edgeFlag_;
    }

    // required int32 source = 9;
    private int source_;
    public boolean hasSource() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public int getSource() {
      return source_;
    }

    // required int32 flags = 10;
    private int flags_;
    public boolean hasFlags() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public int getFlags() {
      return flags_;
    }

    // repeated int32 pointerIds = 11;
    private java.util.List<java.lang.Integer> pointerIds_;
    /**
     * Returns the message's own list without copying. Parsed and built messages hold an
     * unmodifiable list or the shared empty list, so writes through it fail.
     */
    public java.util.List<java.lang.Integer>
        getPointerIdsList() {
      return pointerIds_;
    }

    // repeated .PointerCoords pointerCoords = 12;
    private java.util.List<PointerCoords> pointerCoords_;
    /**
     * Count and indexed access for pointerCoords, reading the message's list directly.
     */
    public int getPointerCoordsCount() {
      return pointerCoords_.size();
    }
    public PointerCoords getPointerCoords(int index) {
      return pointerCoords_.get(index);
    }

    /**
     * Defaults are zeros and the shared empty lists; getters return these for fields that were
     * never set.
     */
    private void initFields() {
      action_ = 0;
      downTime_ = 0L;
      eventTime_ = 0L;
      metaState_ = 0;
      xPrecision_ = 0F;
      yPrecision_ = 0F;
      deviceId_ = 0;
      edgeFlag_ = 0;
      source_ = 0;
      flags_ = 0;
      pointerIds_ = java.util.Collections.emptyList();
      pointerCoords_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the ten scalar presence bits in field order, then every PointerCoords entry, whose
     * own check needs all nine of its fields. pointerIds is not checked, since plain int32 values
     * have nothing to validate. The first failure caches 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasAction()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDownTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEventTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasMetaState()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasXPrecision()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasYPrecision()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDeviceId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasEdgeFlag()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSource()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasFlags()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getPointerCoordsCount(); i++) {
        if (!getPointerCoords(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the present scalars in field order, then each pointer id as its own tag-11 varint
     * (unpacked), then each PointerCoords framed as field 12, then unknown fields. The parser
     * reads this unpacked form back through tag 88.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, action_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, downTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, eventTime_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(4, metaState_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeFloat(5, xPrecision_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeFloat(6, yPrecision_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, deviceId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(8, edgeFlag_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeInt32(9, source_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeInt32(10, flags_);
      }
      for (int i = 0; i < pointerIds_.size(); i++) {
        output.writeInt32(11, pointerIds_.get(i));
      }
      for (int i = 0; i < pointerCoords_.size(); i++) {
        output.writeMessage(12, pointerCoords_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Size of the present scalars, both lists and the unknown fields, memoized. Because writeTo
     * emits pointer ids unpacked, each one costs one tag byte plus its varint.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, action_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, downTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, eventTime_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(4, metaState_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(5, xPrecision_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFloatSize(6, yPrecision_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(7, deviceId_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(8, edgeFlag_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(9, source_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(10, flags_);
      }
      {
        // Varint bytes of all ids without tags. For example, ids 0, 1 and 300 take 1 + 1 + 2 = 4
        // bytes, while a negative id takes 10.
        int dataSize = 0;
        for (int i = 0; i < pointerIds_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(pointerIds_.get(i));
        }
        size += dataSize;
        // One tag byte per id, since tag 88 fits in a single varint byte: three ids add 3, for 7
        // bytes in total.
        size += 1 * getPointerIdsList().size();
      }
      // Each coordinate entry costs a tag, a length prefix and its body. An entry with all nine
      // fields and field 1 equal to 0 has a 74-byte body, giving 1 + 1 + 74 = 76 bytes.
      for (int i = 0; i < pointerCoords_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(12, pointerCoords_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(MotionEvent2 prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // @@protoc_insertion_point(message_scope:MotionEvent)
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements MotionEventOrBuilder {
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garretix.sdk.protobuf.CommonProto.motionEventFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garretix.sdk.protobuf.CommonProto.MotionEvent2.class, com.garretix.sdk.protobuf.CommonProto.MotionEvent2.Builder.class);
      }

      // Construct using MotionEvent2.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Only pointerCoords has a nested-builder form; pointerIds stays a plain list in every mode.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getPointerCoordsFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets all ten scalars with their bits, empties pointerIds and clears its ownership bit
       * 0x400, and resets pointerCoords in whichever storage mode is active.
       */
      public Builder clear() {
        super.clear();
        action_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        downTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        eventTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        metaState_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        xPrecision_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000010);
        yPrecision_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000020);
        deviceId_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        edgeFlag_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        source_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        flags_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        pointerIds_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000400);
        // In list mode the coordinates return to the shared empty list and lose ownership; in
        // builder mode the field builder is cleared instead.
        if (pointerCoordsBuilder_ == null) {
          pointerCoords_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
        } else {
          pointerCoordsBuilder_.clear();
        }
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garretix.sdk.protobuf.CommonProto.motionEventDescriptor;
      }

      public com.garretix.sdk.protobuf.CommonProto.MotionEvent2 getDefaultInstanceForType() {
        return com.garretix.sdk.protobuf.CommonProto.MotionEvent2.getDefaultInstance();
      }

      public com.garretix.sdk.protobuf.CommonProto.MotionEvent2 build() {
        com.garretix.sdk.protobuf.CommonProto.MotionEvent2 result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Scalars and presence bits are copied as in TouchPoint. The two lists are handed over by
       * reference after being frozen, with ownership bits 0x400 and 0x800 cleared in the builder.
       * Those ownership bits are not copied into the result.
       */
      public com.garretix.sdk.protobuf.CommonProto.MotionEvent2 buildPartial() {
        com.garretix.sdk.protobuf.CommonProto.MotionEvent2 result = new com.garretix.sdk.protobuf.CommonProto.MotionEvent2(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.action_ = action_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.downTime_ = downTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.eventTime_ = eventTime_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.metaState_ = metaState_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.xPrecision_ = xPrecision_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.yPrecision_ = yPrecision_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.deviceId_ = deviceId_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.edgeFlag_ = edgeFlag_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.source_ = source_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.flags_ = flags_;
        // Freezes an owned id list so that message and builder can share it; a later change here
        // copies it via ensurePointerIdsIsMutable.
        if (((bitField0_ & 0x00000400) == 0x00000400)) {
          pointerIds_ = java.util.Collections.unmodifiableList(pointerIds_);
          bitField0_ = (bitField0_ & ~0x00000400);
        }
        result.pointerIds_ = pointerIds_;
        if (pointerCoordsBuilder_ == null) {
          if (((bitField0_ & 0x00000800) == 0x00000800)) {
            pointerCoords_ = java.util.Collections.unmodifiableList(pointerCoords_);
            bitField0_ = (bitField0_ & ~0x00000800);
          }
          result.pointerCoords_ = pointerCoords_;
        } else {
          result.pointerCoords_ = pointerCoordsBuilder_.build();
        }
        // The result gets only the scalar presence bits collected in to_bitField0_, which never
        // include 0x400 or 0x800.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garretix.sdk.protobuf.CommonProto.MotionEvent2) {
          return mergeFrom((com.garretix.sdk.protobuf.CommonProto.MotionEvent2)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Scalars present in other overwrite this builder's values, and both lists are appended.
       * Example: ids [1, 2] here merged with [3] give [1, 2, 3]. An empty list here adopts other's
       * list by reference instead of copying it.
       */
      public Builder mergeFrom(com.garretix.sdk.protobuf.CommonProto.MotionEvent2 other) {
        if (other == com.garretix.sdk.protobuf.CommonProto.MotionEvent2.getDefaultInstance()) return this;
        if (other.hasAction()) {
          setAction(other.getAction());
        }
        if (other.hasDownTime()) {
          setDownTime(other.getDownTime());
        }
        if (other.hasEventTime()) {
          setEventTime(other.getEventTime());
        }
        if (other.hasMetaState()) {
          setMetaState(other.getMetaState());
        }
        if (other.hasXPrecision()) {
          setXPrecision(other.getXPrecision());
        }
        if (other.hasYPrecision()) {
          setYPrecision(other.getYPrecision());
        }
        if (other.hasDeviceId()) {
          setDeviceId(other.getDeviceId());
        }
        if (other.hasEdgeFlag()) {
          setEdgeFlag(other.getEdgeFlag());
        }
        if (other.hasSource()) {
          setSource(other.getSource());
        }
        if (other.hasFlags()) {
          setFlags(other.getFlags());
        }
        // pointerIds is handled in list mode only, since it has no builder form.
        if (!other.pointerIds_.isEmpty()) {
          if (pointerIds_.isEmpty()) {
            pointerIds_ = other.pointerIds_;
            bitField0_ = (bitField0_ & ~0x00000400);
          } else {
            // Copies before appending, so a list shared with another message or a built result is
            // never changed.
            ensurePointerIdsIsMutable();
            pointerIds_.addAll(other.pointerIds_);
          }
          onChanged();
        }
        // Coordinates follow the same rules as TouchEvent's points in either storage mode.
        if (pointerCoordsBuilder_ == null) {
          if (!other.pointerCoords_.isEmpty()) {
            if (pointerCoords_.isEmpty()) {
              pointerCoords_ = other.pointerCoords_;
              bitField0_ = (bitField0_ & ~0x00000800);
            } else {
              ensurePointerCoordsIsMutable();
              pointerCoords_.addAll(other.pointerCoords_);
            }
            onChanged();
          }
        } else {
          // In builder mode, an empty RepeatedFieldBuilder is discarded so that other's list can
          // be adopted directly; otherwise the entries are appended to it.
          if (!other.pointerCoords_.isEmpty()) {
            if (pointerCoordsBuilder_.isEmpty()) {
              pointerCoordsBuilder_.dispose();
              pointerCoordsBuilder_ = null;
              pointerCoords_ = other.pointerCoords_;
              bitField0_ = (bitField0_ & ~0x00000800);
              pointerCoordsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getPointerCoordsFieldBuilder() : null;
            } else {
              pointerCoordsBuilder_.addAllMessages(other.pointerCoords_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message version, recomputed on every call and reading pointerCoords
       * from the active storage.
       */
      public final boolean isInitialized() {
        if (!hasAction()) {
          
          return false;
        }
        if (!hasDownTime()) {
          
          return false;
        }
        if (!hasEventTime()) {
          
          return false;
        }
        if (!hasMetaState()) {
          
          return false;
        }
        if (!hasXPrecision()) {
          
          return false;
        }
        if (!hasYPrecision()) {
          
          return false;
        }
        if (!hasDeviceId()) {
          
          return false;
        }
        if (!hasEdgeFlag()) {
          
          return false;
        }
        if (!hasSource()) {
          
          return false;
        }
        if (!hasFlags()) {
          
          return false;
        }
        for (int i = 0; i < getPointerCoordsCount(); i++) {
          if (!getPointerCoords(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Stream merge: partial data from a failed parse is merged before the exception is rethrown.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garretix.sdk.protobuf.CommonProto.MotionEvent2 parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.garretix.sdk.protobuf.CommonProto.MotionEvent2) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x1 to 0x200 are presence bits for the scalars. Bits 0x400 and 0x800 instead mark
       * pointerIds_ and pointerCoords_ as lists this builder owns and may change in place.
       */
      private int bitField0_;

      // required int32 action = 1;
      private int action_ ;
      public boolean hasAction() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Each setter stores the value, marks it present and calls onChanged; the other nine scalar
       * setters follow the same pattern with their own bits.
       */
      public Builder setAction(int value) {
        bitField0_ |= 0x00000001;
        action_ = value;
        onChanged();
        return this;
      }

      // required int64 downTime = 2;
      private long downTime_ ;
      public boolean hasDownTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public Builder setDownTime(long value) {
        bitField0_ |= 0x00000002;
        downTime_ = value;
        onChanged();
        return this;
      }

      // required int64 eventTime = 3;
      private long eventTime_ ;
      public boolean hasEventTime() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public Builder setEventTime(long value) {
        bitField0_ |= 0x00000004;
        eventTime_ = value;
        onChanged();
        return this;
      }

      // required int32 metaState = 4;
      private int metaState_ ;
      public boolean hasMetaState() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public Builder setMetaState(int value) {
        bitField0_ |= 0x00000008;
        metaState_ = value;
        onChanged();
        return this;
      }

      // required float xPrecision = 5;
      private float xPrecision_ ;
      public boolean hasXPrecision() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public Builder setXPrecision(float value) {
        bitField0_ |= 0x00000010;
        xPrecision_ = value;
        onChanged();
        return this;
      }

      // required float yPrecision = 6;
      private float yPrecision_ ;
      public boolean hasYPrecision() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public Builder setYPrecision(float value) {
        bitField0_ |= 0x00000020;
        yPrecision_ = value;
        onChanged();
        return this;
      }

      // required int32 deviceId = 7;
      private int deviceId_ ;
      public boolean hasDeviceId() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public Builder setDeviceId(int value) {
        bitField0_ |= 0x00000040;
        deviceId_ = value;
        onChanged();
        return this;
      }

      // required int32 edgeFlag = 8;
      private int edgeFlag_ ;
      public boolean hasEdgeFlag() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public Builder setEdgeFlag(int value) {
        bitField0_ |= 0x00000080;
        edgeFlag_ = value;
        onChanged();
        return this;
      }

      // required int32 source = 9;
      private int source_ ;
      public boolean hasSource() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public Builder setSource(int value) {
        bitField0_ |= 0x00000100;
        source_ = value;
        onChanged();
        return this;
      }

      // required int32 flags = 10;
      private int flags_ ;
      public boolean hasFlags() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public Builder setFlags(int value) {
        bitField0_ |= 0x00000200;
        flags_ = value;
        onChanged();
        return this;
      }

      // repeated int32 pointerIds = 11;
      private java.util.List<java.lang.Integer> pointerIds_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write for pointer ids: it copies a shared or empty list into a private ArrayList
       * and sets 0x400, once.
       */
      private void ensurePointerIdsIsMutable() {
        if (!((bitField0_ & 0x00000400) == 0x00000400)) {
          pointerIds_ = new java.util.ArrayList<java.lang.Integer>(pointerIds_);
          bitField0_ |= 0x00000400;
         }
      }

      // repeated .PointerCoords pointerCoords = 12;
      private java.util.List<PointerCoords> pointerCoords_ =
        java.util.Collections.emptyList();
      /**
       * The same copy-on-write guard for the coordinate list in list mode, using bit 0x800.
       */
      private void ensurePointerCoordsIsMutable() {
        if (!((bitField0_ & 0x00000800) == 0x00000800)) {
          pointerCoords_ = new java.util.ArrayList<PointerCoords>(pointerCoords_);
          bitField0_ |= 0x00000800;
         }
      }

      /**
       * Null until getPointerCoordsFieldBuilder is first called; afterwards pointerCoords_ is null
       * and all access goes through this builder.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PointerCoords, PointerCoords.Builder, PointerCoordsOrBuilder> pointerCoordsBuilder_;

      /**
       * Checks builder mode first, since pointerCoords_ is null once the field builder exists.
       */
      public int getPointerCoordsCount() {
        if (pointerCoordsBuilder_ == null) {
          return pointerCoords_.size();
        } else {
          return pointerCoordsBuilder_.getCount();
        }
      }
      public PointerCoords getPointerCoords(int index) {
        if (pointerCoordsBuilder_ == null) {
          return pointerCoords_.get(index);
        } else {
          return pointerCoordsBuilder_.getMessage(index);
        }
      }
      /**
       * Moves the coordinate list and its ownership bit into a new RepeatedFieldBuilder, then
       * drops the direct list reference.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          PointerCoords, PointerCoords.Builder, PointerCoordsOrBuilder> 
          getPointerCoordsFieldBuilder() {
        if (pointerCoordsBuilder_ == null) {
          pointerCoordsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              PointerCoords, PointerCoords.Builder, PointerCoordsOrBuilder>(
                  pointerCoords_,
                  ((bitField0_ & 0x00000800) == 0x00000800),
                  getParentForChildren(),
                  isClean());
          pointerCoords_ = null;
        }
        return pointerCoordsBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:MotionEvent)
    }

    static {
      // The default instance has no scalars present and empty lists, so it is not initialized.
      defaultInstance = new MotionEvent2(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:MotionEvent)
  }

  /**
   * Read-side view of PointerCoords and its Builder, with no members of its own.
   */
  public interface PointerCoordsOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
  }
  /**
   * Immutable message with nine required fields: field 1 is an int32 and fields 2 to 9 are
   * doubles, with presence bits 0x1 through 0x100 in field order. MotionEvent2 holds these in its
   * repeated field 12.
   */
  public static final class PointerCoords extends
      com.google.protobuf.GeneratedMessage
      implements PointerCoordsOrBuilder {
    // Use PointerCoords.newBuilder() to construct.
    private PointerCoords(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Values and bits are set later by Builder.buildPartial; only the unknown fields are taken
      // here.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private PointerCoords(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final PointerCoords defaultInstance;
    public static PointerCoords getDefaultInstance() {
      return defaultInstance;
    }

    public PointerCoords getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tag 8 reads field 1 as a varint. Every double uses wire type 1, an 8-byte little-endian
     * value, so its tag is field << 3 | 1: 17 for field 2 up to 73 for field 9. Each read sets the
     * matching presence bit, and unknown tags are kept.
     */
    private PointerCoords(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              axisOrientation_ = input.readInt32();
              break;
            }
            case 17: {
              bitField0_ |= 0x00000002;
              axisX_ = input.readDouble();
              break;
            }
            case 25: {
              bitField0_ |= 0x00000004;
              axisY_ = input.readDouble();
              break;
            }
            case 33: {
              bitField0_ |= 0x00000008;
              axisSize_ = input.readDouble();
              break;
            }
            case 41: {
              bitField0_ |= 0x00000010;
              axisPressure_ = input.readDouble();
              break;
            }
            case 49: {
              bitField0_ |= 0x00000020;
              axisToolMinor_ = input.readDouble();
              break;
            }
            case 57: {
              bitField0_ |= 0x00000040;
              axisToolMajor_ = input.readDouble();
              break;
            }
            case 65: {
              bitField0_ |= 0x00000080;
              axisTouchMinor_ = input.readDouble();
              break;
            }
            case 73: {
              bitField0_ |= 0x00000100;
              axisTouchMajor_ = input.readDouble();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Parser used directly and by MotionEvent2 for field 12, without required-field checks on the
     * partial path.
     */
    public static com.google.protobuf.Parser<PointerCoords> PARSER =
        new com.google.protobuf.AbstractParser<PointerCoords>() {
      public PointerCoords parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new PointerCoords(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<PointerCoords> getParserForType() {
      return PARSER;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.garretix.sdk.protobuf.CommonProto.pointerCoordsFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garretix.sdk.protobuf.CommonProto.PointerCoords.class, com.garretix.sdk.protobuf.CommonProto.PointerCoords.Builder.class);
    }

    /**
     * Nine presence bits, from 0x1 for field 1 to 0x100 for field 9.
     */
    private int bitField0_;
    // required int32 AXIS_ORIENTATION = 1;
    private int axisOrientation_;
    public boolean hasAxisOrientation() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getAxisOrientation() {
      return axisOrientation_;
    }

    // required double AXIS_X = 2;
    private double axisX_;
    public boolean hasAxisX() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public double getAxisX() {
      return axisX_;
    }

    // required double AXIS_Y = 3;
    private double axisY_;
    public boolean hasAxisY() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public double getAxisY() {
      return axisY_;
    }

    // required double AXIS_SIZE = 4;
    private double axisSize_;
    public boolean hasAxisSize() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public double getAxisSize() {
      return axisSize_;
    }

    // required double AXIS_PRESSURE = 5;
    private double axisPressure_;
    public boolean hasAxisPressure() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public double getAxisPressure() {
      return axisPressure_;
    }

    // required double AXIS_TOOL_MINOR = 6;
    private double axisToolMinor_;
    public boolean hasAxisToolMinor() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public double getAxisToolMinor() {
      return axisToolMinor_;
    }

    // required double AXIS_TOOL_MAJOR = 7;
    private double axisToolMajor_;
    public boolean hasAxisToolMajor() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public double getAxisToolMajor() {
      return axisToolMajor_;
    }

    // required double AXIS_TOUCH_MINOR = 8;
    private double axisTouchMinor_;
    public boolean hasAxisTouchMinor() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public double getAxisTouchMinor() {
      return axisTouchMinor_;
    }

    // required double AXIS_TOUCH_MAJOR = 9;
    private double axisTouchMajor_;
    public boolean hasAxisTouchMajor() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public double getAxisTouchMajor() {
      return axisTouchMajor_;
    }

    private void initFields() {
      axisOrientation_ = 0;
      axisX_ = 0D;
      axisY_ = 0D;
      axisSize_ = 0D;
      axisPressure_ = 0D;
      axisToolMinor_ = 0D;
      axisToolMajor_ = 0D;
      axisTouchMinor_ = 0D;
      axisTouchMajor_ = 0D;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Requires all nine presence bits, and the first absent one caches 0. Because MotionEvent2
     * checks each entry, one incomplete entry makes the whole event uninitialized.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      if (!hasAxisOrientation()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisX()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisY()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisSize()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisPressure()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisToolMinor()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisToolMajor()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisTouchMinor()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasAxisTouchMajor()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only the present fields in field order, then the unknown fields.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, axisOrientation_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeDouble(2, axisX_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeDouble(3, axisY_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeDouble(4, axisSize_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeDouble(5, axisPressure_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeDouble(6, axisToolMinor_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeDouble(7, axisToolMajor_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeDouble(8, axisTouchMinor_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeDouble(9, axisTouchMajor_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Each present double costs 9 bytes (one tag byte plus eight data bytes), and field 1 costs a
     * tag byte plus its varint. All nine set with field 1 equal to 0 gives 2 + 72 = 74 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(1, axisOrientation_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(2, axisX_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(3, axisY_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(4, axisSize_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(5, axisPressure_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(6, axisToolMinor_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(7, axisToolMajor_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(8, axisTouchMinor_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(9, axisTouchMajor_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PointerCoords prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    // @@protoc_insertion_point(message_scope:PointerCoords)
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements PointerCoordsOrBuilder {
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.garretix.sdk.protobuf.CommonProto.pointerCoordsFieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.garretix.sdk.protobuf.CommonProto.PointerCoords.class, com.garretix.sdk.protobuf.CommonProto.PointerCoords.Builder.class);
      }

      // Construct using PointerCoords.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * There are no nested message fields, so nothing is created even with alwaysUseFieldBuilders
       * set.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Returns each field to zero with its presence bit cleared.
       */
      public Builder clear() {
        super.clear();
        axisOrientation_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        axisX_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000002);
        axisY_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000004);
        axisSize_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000008);
        axisPressure_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000010);
        axisToolMinor_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000020);
        axisToolMajor_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000040);
        axisTouchMinor_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000080);
        axisTouchMajor_ = 0D;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.garretix.sdk.protobuf.CommonProto.pointerCoordsDescriptor;
      }

      public com.garretix.sdk.protobuf.CommonProto.PointerCoords getDefaultInstanceForType() {
        return com.garretix.sdk.protobuf.CommonProto.PointerCoords.getDefaultInstance();
      }

      public com.garretix.sdk.protobuf.CommonProto.PointerCoords build() {
        com.garretix.sdk.protobuf.CommonProto.PointerCoords result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies all nine values and transfers only the presence bits this builder has, so unset
       * fields arrive as 0 and report absent.
       */
      public com.garretix.sdk.protobuf.CommonProto.PointerCoords buildPartial() {
        com.garretix.sdk.protobuf.CommonProto.PointerCoords result = new com.garretix.sdk.protobuf.CommonProto.PointerCoords(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.axisOrientation_ = axisOrientation_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.axisX_ = axisX_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.axisY_ = axisY_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.axisSize_ = axisSize_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.axisPressure_ = axisPressure_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.axisToolMinor_ = axisToolMinor_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.axisToolMajor_ = axisToolMajor_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.axisTouchMinor_ = axisTouchMinor_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.axisTouchMajor_ = axisTouchMajor_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.garretix.sdk.protobuf.CommonProto.PointerCoords) {
          return mergeFrom((com.garretix.sdk.protobuf.CommonProto.PointerCoords)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Fields present in other overwrite; absent ones keep this builder's values. Unknown fields
       * are merged last.
       */
      public Builder mergeFrom(com.garretix.sdk.protobuf.CommonProto.PointerCoords other) {
        if (other == com.garretix.sdk.protobuf.CommonProto.PointerCoords.getDefaultInstance()) return this;
        if (other.hasAxisOrientation()) {
          setAxisOrientation(other.getAxisOrientation());
        }
        if (other.hasAxisX()) {
          setAxisX(other.getAxisX());
        }
        if (other.hasAxisY()) {
          setAxisY(other.getAxisY());
        }
        if (other.hasAxisSize()) {
          setAxisSize(other.getAxisSize());
        }
        if (other.hasAxisPressure()) {
          setAxisPressure(other.getAxisPressure());
        }
        if (other.hasAxisToolMinor()) {
          setAxisToolMinor(other.getAxisToolMinor());
        }
        if (other.hasAxisToolMajor()) {
          setAxisToolMajor(other.getAxisToolMajor());
        }
        if (other.hasAxisTouchMinor()) {
          setAxisTouchMinor(other.getAxisTouchMinor());
        }
        if (other.hasAxisTouchMajor()) {
          setAxisTouchMajor(other.getAxisTouchMajor());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Builder-side check of the same nine bits, not cached.
       */
      public final boolean isInitialized() {
        if (!hasAxisOrientation()) {
          
          return false;
        }
        if (!hasAxisX()) {
          
          return false;
        }
        if (!hasAxisY()) {
          
          return false;
        }
        if (!hasAxisSize()) {
          
          return false;
        }
        if (!hasAxisPressure()) {
          
          return false;
        }
        if (!hasAxisToolMinor()) {
          
          return false;
        }
        if (!hasAxisToolMajor()) {
          
          return false;
        }
        if (!hasAxisTouchMinor()) {
          
          return false;
        }
        if (!hasAxisTouchMajor()) {
          
          return false;
        }
        return true;
      }

      /**
       * Partial data from a failed parse is merged before the error is rethrown.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.garretix.sdk.protobuf.CommonProto.PointerCoords parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (com.garretix.sdk.protobuf.CommonProto.PointerCoords) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, in the same layout as the message's.
       */
      private int bitField0_;

      // required int32 AXIS_ORIENTATION = 1;
      private int axisOrientation_ ;
      public boolean hasAxisOrientation() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Each setter marks its field present and notifies any parent builder, such as a
       * MotionEvent2 builder holding this one in builder mode.
       */
      public Builder setAxisOrientation(int value) {
        bitField0_ |= 0x00000001;
        axisOrientation_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_X = 2;
      private double axisX_ ;
      public boolean hasAxisX() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public Builder setAxisX(double value) {
        bitField0_ |= 0x00000002;
        axisX_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_Y = 3;
      private double axisY_ ;
      public boolean hasAxisY() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public Builder setAxisY(double value) {
        bitField0_ |= 0x00000004;
        axisY_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_SIZE = 4;
      private double axisSize_ ;
      public boolean hasAxisSize() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public Builder setAxisSize(double value) {
        bitField0_ |= 0x00000008;
        axisSize_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_PRESSURE = 5;
      private double axisPressure_ ;
      public boolean hasAxisPressure() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public Builder setAxisPressure(double value) {
        bitField0_ |= 0x00000010;
        axisPressure_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_TOOL_MINOR = 6;
      private double axisToolMinor_ ;
      public boolean hasAxisToolMinor() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public Builder setAxisToolMinor(double value) {
        bitField0_ |= 0x00000020;
        axisToolMinor_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_TOOL_MAJOR = 7;
      private double axisToolMajor_ ;
      public boolean hasAxisToolMajor() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public Builder setAxisToolMajor(double value) {
        bitField0_ |= 0x00000040;
        axisToolMajor_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_TOUCH_MINOR = 8;
      private double axisTouchMinor_ ;
      public boolean hasAxisTouchMinor() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public Builder setAxisTouchMinor(double value) {
        bitField0_ |= 0x00000080;
        axisTouchMinor_ = value;
        onChanged();
        return this;
      }

      // required double AXIS_TOUCH_MAJOR = 9;
      private double axisTouchMajor_ ;
      public boolean hasAxisTouchMajor() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public Builder setAxisTouchMajor(double value) {
        bitField0_ |= 0x00000100;
        axisTouchMajor_ = value;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:PointerCoords)
    }

    static {
      // The default instance has no fields present.
      defaultInstance = new PointerCoords(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:PointerCoords)
  }

  /**
   * Returns the FileDescriptor built by the static block; it is null until that block's assigner
   * has run.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getFileDescriptor() {
    return fileDescriptor;
  }
  /**
   * Assigned once, from inside the assigner callback during static initialization.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      fileDescriptor;
  /**
   * Descriptor and accessor-table pairs for each message type in the embedded file, filled in
   * order by the static block below.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    apInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      apInfoFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    networkInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      networkInfoFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    gpsInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      gpsInfoFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    clientInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      clientInfoFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    avmInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      avmInfoFieldAccessorTable;
  /**
   * This descriptor and table back PointerCoords' reflection; the motion, key, touch point and
   * touch event pairs below serve their classes the same way.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    pointerCoordsDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      pointerCoordsFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    motionEventDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      motionEventFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    keyEventDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      keyEventFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    touchPointDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      touchPointFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    touchEventDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      touchEventFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    encoderOptionDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      encoderOptionFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    pluginParamDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      pluginParamFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    pluginInfoDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      pluginInfoFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    fengWooPluginDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      fengWooPluginFieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    startupParamsDescriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      startupParamsFieldAccessorTable;
  static {
    // Serialized file descriptor split across several string literals; the runtime joins the parts
    // and parses them into descriptor objects. Its contents fix the order of message and enum
    // types that the numeric get(...) calls rely on, so the two must stay in agreement.
    java.lang.String[] descriptorData = {
      "\n\014common.proto\"M\n\006ApInfo\022\016\n\006ap_mac\030\001 \001(\t" +
      "\022\017\n\007ap_name\030\002 \001(\t\022\014\n\004rssi\030\003 \001(\t\022\024\n\014is_co" +
      "nnected\030\004 \001(\b\"x\n\013NetworkInfo\022\017\n\007ip_addr" +
      "\030\001 \001(\t\022\027\n\017connection_type\030\002 \001(\t\022\024\n\014opera" +
      "tion_id\030\003 \001(\005\022\023\n\013cellular_id\030\004 \001(\005\022\024\n\003ap" +
      "s\030\013 \003(\0132\007.ApInfo\"H\n\007GpsInfo\022\027\n\017coordinat" +
      "e_type\030\001 \001(\005\022\022\n\nlongtitude\030\002 \001(\002\022\020\n\010lati" +
      "tude\030\003 \001(\002\"\261\003\n\nClientInfo\022\014\n\004imei\030\001 \001(\t\022" +
      "\014\n\004imsi\030\017 \001(\t\022\016\n\006serial\030\020 \001(\t\022\022\n\nandroid" +
      "_id\030\002 \001(\t\022\014\n\004idfa\030\003 \001(\t\022\013\n\003mac\030\004 \001(\t\022\020\n\010",
      "platform\030\005 \002(\t\022\013\n\003app\030\006 \002(\t\022\013\n\003ver\030\007 \002(\t" +
      "\022\017\n\007sdk_ver\030\021 \001(\t\022\r\n\005model\030\010 \001(\t\022\023\n\013devic" +
      "e_name\030\022 \001(\t\022\016\n\006vendor\030\023 \001(\t\022\n\n\002os\030\t \001(\t" +
      "\022\013\n\003osv\030\n \001(\t\022\023\n\013android_ver\030\013 \001(\t\022\017\n\003net\030" +
      "\014 \001(\tB\002\030\001\022\022\n\nresolution\030\r \001(\t\022\017\n\003via\030\016 \001" +
      "(\tB\002\030\001\022\023\n\013client_addr\030\031 \001(\t\022\017\n\007section\030\032" +
      " \001(\t\022\"\n\014network_info\030\024 \001(\0132\014.NetworkInfo" +
      "\022\032\n\010gps_info\030\025 \001(\0132\010.GpsInfo\022\r\n\005extra\030\036 " +
      "\001(\t\"\216\001\n\007AvmInfo\022\016\n\006avm_id\030\001 \002(\t\022\020\n\010avm_n" +
      "ame\030\002 \001(\t\022\017\n\007rom_ver\030\003 \001(\t\022\020\n\010local_ip\030\004",
      " \001(\t\022\022\n\nlocal_port\030\005 \001(\005\022\023\n\007host_ip\030\006 \001(\t" +
      "B\002\030\001\022\025\n\thost_port\030\007 \001(\005B\002\030\001\"\331\001\n\rPointerC" +
      "oords\022\030\n\020AXIS_ORIENTATION\030\001 \002(\005\022\016\n\006AXIS_" +
      "X\030\002 \002(\001\022\016\n\006AXIS_Y\030\003 \002(\001\022\021\n\tAXIS_SIZE\030\004 \002" +
      "(\001\022\025\n\rAXIS_PRESSURE\030\005 \002(\001\022\027\n\017AXIS_TOOL_MI" +
      "NOR\030\006 \002(\001\022\027\n\017AXIS_TOOL_MAJOR\030\007 \002(\001\022\030\n\020AXI" +
      "S_TOUCH_MINOR\030\010 \002(\001\022\030\n\020AXIS_TOUCH_MAJOR\030" +
      "\t \002(\001\"\373\001\n\013MotionEvent\022\016\n\006action\030\001 \002(\005\022\020\n" +
      "\010downTime\030\002 \002(\003\022\021\n\teventTime\030\003 \002(\003\022\021\n\tmet" +
      "aState\030\004 \002(\005\022\022\n\nxPrecision\030\005 \002(\002\022\022\n\nyPrec",
      "ision\030\006 \002(\002\022\020\n\010deviceId\030\007 \002(\005\022\020\n\010edgeFlag" +
      "\030\010 \002(\005\022\016\n\006source\030\t \002(\005\022\r\n\005flags\030\n \002(\005\022\022\n\n" +
      "pointerIds\030\013 \003(\005\022%\n\rpointerCoords\030\014 \003(\0132" +
      "\016.PointerCoords\"\033\n\010KeyEvent\022\017\n\007keyCode\030\001" +
      " \002(\005\"L\n\nTouchPoint\022\n\n\002id\030\001 \002(\005\022\t\n\001x\030\002 \002(\002" +
      "\022\t\n\001y\030\003 \002(\002\022\034\n\006action\030\004 \002(\0162\014.TouchAction" +
      "\")\n\nTouchEvent\022\033\n\006points\030\001 \003(\0132\013.TouchPoi" +
      "nt\"\232\001\n\rEncoderOption\022\022\n\nresolution\030\001 \001(\t" +
      "\022\022\n\nframe_rate\030\002 \001(\005\022\025\n\rbitrate_limit\030\003 " +
      "\001(\005\022\023\n\013orientation\030\004 \001(\005\022\023\n\013screen_size\030\005",
      " \001(\t\022\017\n\007profile\030\006 \001(\t\022\017\n\007quality\030\007 \001(\t\"*\n" +
      "\013PluginParam\022\014\n\004name\030\001 \002(\t\022\r\n\005value\030\002 \002(\t" +
      "\"f\n\nPluginInfo\022\021\n\tpack_name\030\001 \002(\t\022\024\n\014serv" +
      "ice_name\030\002 \002(\t\022\021\n\tfull_path\030\003 \001(\t\022\034\n\006para" +
      "ms\030\004 \003(\0132\014.PluginParam\"i\n\rFengWooPlugin\022\021" +
      "\n\tpack_name\030\001 \002(\t\022\024\n\014service_name\030\002 \002(\t\022" +
      "\021\n\tfull_path\030\003 \001(\t\022\034\n\006params\030\004 \003(\0132\014.Plug" +
      "inParam\"\262\003\n\rStartupParams\022\022\n\nbackground\030" +
      "\001 \001(\b\022\017\n\007max_ttl\030\004 \001(\005\022\014\n\004mute\030\002 \001(\b\022\014\n\004ro" +
      "ot\030\006 \001(\b\022\021\n\tephemeral\030\003 \001(\b\022\024\n\014allow_deta",
      "ch\030  \001(\b\022\022\n\006assist\030\005 \001(\tB\002\030\001\022\022\n\006plugin\030\n " +
      "\001(\tB\002\030\001\022\027\n\013plugin_path\030\013 \001(\tB\002\030\001\022\031\n\rplug" +
      "in_script\030\014 \001(\tB\002\030\001\022\026\n\nbaidu_cert\030\t \001(\014B" +
      "\002\030\001\022\022\n\nproxy_type\030\024 \001(\t\022\022\n\nproxy_addr\030\025 \001" +
      "(\t\022\022\n\nproxy_user\030\026 \001(\t\022\024\n\014proxy_passwd\030\027" +
      " \001(\t\022\021\n\thost_list\030\037 \001(\t\022&\n\016fengwoo_plugin\030" +
      "( \001(\0132\016.FengWooPlugin\022 \n\013plugin_info\030) \001(" +
      "\0132\013.PluginInfo\022\024\n\014dependencies\0302 \003(\t*\305\003\n" +
      "\013ErrorStatus\022\010\n\004E_OK\020\000\022\034\n\017E_NOT_SPECIFIED" +
      "\020\377\377\377\377\377\377\377\377\377\001\022\026\n\tE_NETWORK\020\376\377\377\377\377\377\377\377\377\001\022\026" +
      "\n\tE_TIMEOUT\020\375\377\377\377\377\377\377\377\377\001\022\034\n\017E_INVALID_PARAM\020\374\377" +
      "\377\377\377\377\377\377\377\001\022\030\n\013E_FORBIDDEN\020\373\377\377\377\377\377\377\377\377\001\022\025" +
      "\n\020E_NO_IDLE_DEVICE\020\351\007\022\030\n\023E_SESSION_NOT_F" +
      "OUND\020\352\007\022\027\n\022E_SESSION_DETACHED\020\353\007\022\025\n\020E_SE" +
      "SSION_EXISTS\020\354\007\022\023\n\016E_DEVICE_LIMIT\020\355\007\022\022\n\r" +
      "E_DEVICE_BUSY\020\321\017\022\n\n\005E_NFS\020\322\017\022\023\n\016E_NFS_APP" +
      "_DATA\020\323\017\022\024\n\017E_NFS_USER_DATA\020\324\017\022\023\n\016E_NFS_T" +
      "MP_DATA\020\325\017\022\025\n\020E_PACK_NOT_FOUND\020\326\017\022\023\n\016E_I" +
      "NSTALL_FAIL\020\327\017\022\017\n\nE_RUN_FAIL\020\330\017\022\023\n\016E_APP_",
      "UPDATING\020\331\017*d\n\rSessionStatus\022\026\n\tS_INVALID" +
      "\020\377\377\377\377\377\377\377\377\377\001\022\013\n\007S_READY\020\000\022\016\n\nS_QUEUEING\020\001\022\014\n" +
      "\010S_CLOSED\020\002\022\020\n\014S_BACKGROUND\020\003*>\n\013TouchAc" +
      "tion\022\r\n\tACTION_UP\020\001\022\017\n\013ACTION_DOWN\020\002\022\017\n\013" +
      "ACTION_MOVE\020\003B\035\n\031com.garretix.sdk.protobu" +
      "fH\001"
    };
    // Callback that the runtime invokes with the finished root descriptor. It stores the
    // descriptor in fileDescriptor and returns null, meaning no extension registry is supplied.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          fileDescriptor = root;
          return null;
        }
      };
    // Builds the descriptor with an empty dependency array, so the file refers to no other
    // descriptor files. The assigner runs before this call returns, and the lines below depend on
    // that.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // Each message descriptor is picked by its position in the file, starting at 0.
    apInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(0);
    // Each accessor table pairs a descriptor with one camel-case name per field, in field order.
    // The names are resolved to accessor methods only when ensureFieldAccessorsInitialized is
    // first called for a class.
    apInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        apInfoDescriptor,
        new java.lang.String[] { "ApMac", "ApName", "Rssi", "IsConnected", });
    networkInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(1);
    networkInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        networkInfoDescriptor,
        new java.lang.String[] { "IpAddr", "ConnectionType", "OperationId", "CellularId", "Aps", });
    gpsInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(2);
    gpsInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        gpsInfoDescriptor,
        new java.lang.String[] { "CoordinateType", "Longtitude", "Latitude", });
    clientInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(3);
    clientInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        clientInfoDescriptor,
        new java.lang.String[] { "Imei", "Imsi", "Serial", "AndroidId", "Idfa", "Mac", "Platform", "App", "Ver", "SdkVer", "Model", "DeviceName", "Vendor", "Os", "Osv", "AndroidVer", "Net", "Resolution", "Via", "ClientAddr", "Section", "NetworkInfo", "GpsInfo", "Extra", });
    avmInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(4);
    avmInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        avmInfoDescriptor,
        new java.lang.String[] { "AvmId", "AvmName", "RomVer", "LocalIp", "LocalPort", "HostIp", "HostPort", });
    // Position 5 is read for PointerCoords, and its table lists nine field names.
    pointerCoordsDescriptor =
      getFileDescriptor().getMessageTypes().get(5);
    pointerCoordsFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        pointerCoordsDescriptor,
        new java.lang.String[] { "AXISORIENTATION", "AXISX", "AXISY", "AXISSIZE", "AXISPRESSURE", "AXISTOOLMINOR", "AXISTOOLMAJOR", "AXISTOUCHMINOR", "AXISTOUCHMAJOR", });
    // Position 6 holds MotionEvent2's descriptor, with twelve names in field order.
    motionEventDescriptor =
      getFileDescriptor().getMessageTypes().get(6);
    motionEventFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        motionEventDescriptor,
        new java.lang.String[] { "Action", "DownTime", "EventTime", "MetaState", "XPrecision", "YPrecision", "DeviceId", "EdgeFlag", "Source", "Flags", "PointerIds", "PointerCoords", });
    keyEventDescriptor =
      getFileDescriptor().getMessageTypes().get(7);
    keyEventFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        keyEventDescriptor,
        new java.lang.String[] { "KeyCode", });
    // Positions 8 and 9 hold TouchPoint and TouchEvent, which their getDescriptorForType methods
    // return.
    touchPointDescriptor =
      getFileDescriptor().getMessageTypes().get(8);
    touchPointFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        touchPointDescriptor,
        new java.lang.String[] { "Id", "X", "Y", "Action", });
    touchEventDescriptor =
      getFileDescriptor().getMessageTypes().get(9);
    touchEventFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        touchEventDescriptor,
        new java.lang.String[] { "Points", });
    encoderOptionDescriptor =
      getFileDescriptor().getMessageTypes().get(10);
    encoderOptionFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        encoderOptionDescriptor,
        new java.lang.String[] { "Resolution", "FrameRate", "BitrateLimit", "Orientation", "ScreenSize", "Profile", "Quality", });
    pluginParamDescriptor =
      getFileDescriptor().getMessageTypes().get(11);
    pluginParamFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        pluginParamDescriptor,
        new java.lang.String[] { "Name", "Value", });
    pluginInfoDescriptor =
      getFileDescriptor().getMessageTypes().get(12);
    pluginInfoFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        pluginInfoDescriptor,
        new java.lang.String[] { "PackName", "ServiceName", "FullPath", "Params", });
    fengWooPluginDescriptor =
      getFileDescriptor().getMessageTypes().get(13);
    fengWooPluginFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        fengWooPluginDescriptor,
        new java.lang.String[] { "PackName", "ServiceName", "FullPath", "Params", });
    // Position 14 is the last message type read here; its table lists nineteen names.
    startupParamsDescriptor =
      getFileDescriptor().getMessageTypes().get(14);
    startupParamsFieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        startupParamsDescriptor,
        new java.lang.String[] { "Background", "MaxTtl", "Mute", "Root", "Ephemeral", "AllowDetach", "Assist", "Plugin", "PluginPath", "PluginScript", "BaiduCert", "ProxyType", "ProxyAddr", "ProxyUser", "ProxyPasswd", "HostList", "FengwooPlugin", "PluginInfo", "Dependencies", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
