/*
 * Rebuilds parcelable objects from a Parcel and allocates typed arrays for them, with factoryIndex
 * choosing one of 23 types. newArray and createFromParcel share the same index table, so index 0
 * gives IntHolder from both, and every index from 22 up, or below 0, falls to IntArrayList. Each
 * case reads its fields in a fixed sequence, and since a Parcel is read sequentially that sequence
 * must match the order in which the values were written.
 */
package app.notch;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.activity.result.IntentSenderRequest;

import java.util.ArrayList;

/** Parcelable creator shared by several parcelable types, selected by {@link #factoryIndex}. */
public final class ParcelCreatorDispatcher implements Parcelable.Creator {
    public ParcelCreatorDispatcher(int factoryIndex) {
        this.factoryIndex = factoryIndex;
    }

    public final int factoryIndex;

    @Override
    public final Object[] newArray(int size) {
        // The element type for each index mirrors the object that createFromParcel builds for the
        // same index.
        switch (this.factoryIndex) {
            case 0:
                return new IntHolder[size];
            case 1:
                return new ParcelBlobA[size];
            case 2:
                return new FlagHolder[size];
            case 3:
                return new ParcelItemA[size];
            case 4:
                return new ParcelItemB[size];
            case 5:
                return new CalendarConstraints[size];
            case 6:
                return new DateLong[size];
            case 7:
                return new FlexLayoutParams[size];
            case 8:
                return new SlotLayoutParams[size];
            case 9:
                return new IntPair[size];
            case 10:
                return new NamedCount[size];
            case 11:
                return new StringGroup[size];
            case 12:
                return new ParcelHolder[size];
            case 13:
                return new IntentSenderRequest[size];
            case 14:
                return new IntPairFlag[size];
            case 15:
                return new LabeledValue[size];
            case 16:
                return new BoxedInt[size];
            case 17:
                return new CalendarModel[size];
            case 18:
                return new TaggedInt[size];
            case 19:
                return new ParcelImpl[size];
            case 20:
                return new FloatHolder[size];
            case 21:
                return new IntArrayHolder[size];
            default:
                return new IntArrayList[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.factoryIndex) {
            case 0:
                IntHolder intHolder = new IntHolder();
                intHolder.value = parcel.readInt();
                return intHolder;
            case 1:
                return new ParcelBlobA(parcel);
            case 2:
                // The constructor is handed the parcel first and the flag byte is read after
                // anything it consumes; any nonzero byte means true.
                FlagHolder flagHolder = new FlagHolder(parcel);
                flagHolder.flag = parcel.readByte() != 0;
                return flagHolder;
            case 3:
                return new ParcelItemA(parcel);
            case 4:
                return new ParcelItemB(parcel);
            case 5:
                // The start, end and open models are read, then the date; the open model is read
                // before the date but passed after it to the constructor, so the read order must
                // not be copied from the argument list.
                CalendarModel startModel = (CalendarModel) parcel.readParcelable(
                        CalendarModel.class.getClassLoader());
                CalendarModel endModel = (CalendarModel) parcel.readParcelable(
                        CalendarModel.class.getClassLoader());
                CalendarModel openModel = (CalendarModel) parcel.readParcelable(
                        CalendarModel.class.getClassLoader());
                DateLong date = (DateLong) parcel.readParcelable(
                        DateLong.class.getClassLoader());
                int constraintsValue = parcel.readInt();
                return new CalendarConstraints(startModel, endModel, date, openModel, constraintsValue);
            case 6:
                // A single long is the whole payload.
                return new DateLong(parcel.readLong());
            case 7:
                // The 0 by 0 size given here is replaced by the height and width read at the end.
                FlexLayoutParams flexParams = new FlexLayoutParams(0, 0);
                flexParams.order = 1;
                flexParams.flexGrow = 0.0f;
                flexParams.flexShrink = 1.0f;
                flexParams.alignSelf = -1;
                flexParams.flexBasisPercent = -1.0f;
                flexParams.minWidth = -1;
                flexParams.minHeight = -1;
                flexParams.maxWidth = 16777215;
                flexParams.maxHeight = 16777215;
                // The payload is nine layout fields, a wrap flag byte, four margins in bottom,
                // left, right, top order, then height and width.
                flexParams.order = parcel.readInt();
                flexParams.flexGrow = parcel.readFloat();
                flexParams.flexShrink = parcel.readFloat();
                flexParams.alignSelf = parcel.readInt();
                flexParams.flexBasisPercent = parcel.readFloat();
                flexParams.minWidth = parcel.readInt();
                flexParams.minHeight = parcel.readInt();
                flexParams.maxWidth = parcel.readInt();
                flexParams.maxHeight = parcel.readInt();
                // Any nonzero byte sets wrapBefore.
                flexParams.wrapBefore = parcel.readByte() != 0;
                flexParams.bottomMargin = parcel.readInt();
                flexParams.leftMargin = parcel.readInt();
                flexParams.rightMargin = parcel.readInt();
                flexParams.topMargin = parcel.readInt();
                flexParams.height = parcel.readInt();
                flexParams.width = parcel.readInt();
                return flexParams;
            case 8:
                // Same shape as case 7, but weight, weightSum, minWidth, aspect, two gravity ints,
                // the max sizes and a visible flag come before the margins; the -2 sizes are
                // replaced by the height and width read last.
                SlotLayoutParams slotParams = new SlotLayoutParams(-2, -2);
                slotParams.weight = 0.0f;
                slotParams.weightSum = 1.0f;
                slotParams.minWidth = -1;
                slotParams.aspect = -1.0f;
                slotParams.maxWidth = 16777215;
                slotParams.maxHeight = 16777215;
                slotParams.weight = parcel.readFloat();
                slotParams.weightSum = parcel.readFloat();
                slotParams.minWidth = parcel.readInt();
                slotParams.aspect = parcel.readFloat();
                slotParams.gravityX = parcel.readInt();
                slotParams.gravityY = parcel.readInt();
                slotParams.maxWidth = parcel.readInt();
                slotParams.maxHeight = parcel.readInt();
                slotParams.visible2 = parcel.readByte() != 0;
                slotParams.bottomMargin = parcel.readInt();
                slotParams.leftMargin = parcel.readInt();
                slotParams.rightMargin = parcel.readInt();
                slotParams.topMargin = parcel.readInt();
                slotParams.height = parcel.readInt();
                slotParams.width = parcel.readInt();
                return slotParams;
            case 9:
                // Two ints, read in first, second order.
                IntPair intPair = new IntPair();
                intPair.first = parcel.readInt();
                intPair.second = parcel.readInt();
                return intPair;
            case 10:
                NamedCount namedCount = new NamedCount();
                namedCount.name = parcel.readString();
                namedCount.count = parcel.readInt();
                return namedCount;
            case 11:
                StringGroup stringGroup = new StringGroup();
                // The payload runs two string lists, a typed array of ParcelItemA, an int index,
                // the name, the keys list, then typed lists of ParcelItemB and NamedCount, each
                // nested item built by that type's own CREATOR.
                stringGroup.name = null;
                stringGroup.keys = new ArrayList<>();
                stringGroup.itemsB = new ArrayList<>();
                stringGroup.firstNames = parcel.createStringArrayList();
                stringGroup.secondNames = parcel.createStringArrayList();
                stringGroup.itemsA = parcel.createTypedArray(ParcelItemA.CREATOR);
                stringGroup.index = parcel.readInt();
                stringGroup.name = parcel.readString();
                stringGroup.keys = parcel.createStringArrayList();
                stringGroup.itemsB = parcel.createTypedArrayList(ParcelItemB.CREATOR);
                stringGroup.counts = parcel.createTypedArrayList(NamedCount.CREATOR);
                return stringGroup;
            case 12:
                return new ParcelHolder(parcel);
            case 13:
                // A null parcel is rejected before anything is read, and a missing IntentSender
                // fails requireNonNull; the Intent is not checked here.
                Preconditions.checkParameterNonNull(parcel, "inParcel");
                Parcelable senderParcelable = parcel.readParcelable(
                        IntentSender.class.getClassLoader());
                Preconditions.requireNonNull(senderParcelable);
                // Java evaluates arguments left to right, so the reads happen as sender, Intent,
                // then the two ints in parameter order.
                return new IntentSenderRequest(
                        (IntentSender) senderParcelable,
                        (Intent) parcel.readParcelable(
                                Intent.class.getClassLoader()),
                        parcel.readInt(),
                        parcel.readInt());
            case 14:
                IntPairFlag intPairFlag = new IntPairFlag();
                intPairFlag.first = parcel.readInt();
                intPairFlag.second = parcel.readInt();
                // The flag is true only when the stored int is exactly 1; 0, 2 or -1 all give
                // false.
                intPairFlag.flag = parcel.readInt() == 1;
                return intPairFlag;
            case 15:
                // After the constructor sees the parcel, label, value, flag, detail, mode and
                // count follow in that order.
                LabeledValue labeledValue = new LabeledValue(parcel);
                labeledValue.label = parcel.readString();
                labeledValue.value = parcel.readFloat();
                labeledValue.flag = parcel.readInt() == 1;
                labeledValue.detail = parcel.readString();
                labeledValue.mode = parcel.readInt();
                labeledValue.count = parcel.readInt();
                return labeledValue;
            case 16:
                BoxedInt boxedInt = new BoxedInt(parcel);
                // readValue yields whatever boxed type was written; anything other than an Integer
                // or null fails the cast with a ClassCastException.
                boxedInt.value = (Integer) parcel.readValue(
                        BoxedInt.class.getClassLoader());
                return boxedInt;
            case 17:
                // The first int read becomes the first argument, since arguments are evaluated
                // left to right.
                return CalendarModel.fromParts(parcel.readInt(), parcel.readInt());
            case 18:
                TaggedInt taggedInt = new TaggedInt(parcel);
                taggedInt.value = parcel.readInt();
                return taggedInt;
            case 19:
                return new ParcelImpl(parcel);
            case 20:
                FloatHolder floatHolder = new FloatHolder(parcel);
                floatHolder.value = parcel.readFloat();
                return floatHolder;
            case 21:
                IntArrayHolder intArrayHolder = new IntArrayHolder();
                intArrayHolder.first = parcel.readInt();
                intArrayHolder.second = parcel.readInt();
                intArrayHolder.flag = parcel.readInt() == 1;
                // The count comes before the array; a count of zero or less reads no array data
                // and leaves values as constructed.
                int readInt = parcel.readInt();
                if (readInt > 0) {
                    int[] values = new int[readInt];
                    intArrayHolder.values = values;
                    parcel.readIntArray(values);
                }
                return intArrayHolder;
            default:
                IntArrayList intArrayList = new IntArrayList();
                intArrayList.first = parcel.readInt();
                intArrayList.second = parcel.readInt();
                // Each size is stored in firstSize or secondSize even when it is zero or negative,
                // but an array is only allocated and read for a positive size; sizes 3 and 0 read
                // three ints into firstValues and none for secondValues.
                int readInt2 = parcel.readInt();
                intArrayList.firstSize = readInt2;
                if (readInt2 > 0) {
                    int[] firstValues = new int[readInt2];
                    intArrayList.firstValues = firstValues;
                    parcel.readIntArray(firstValues);
                }
                int readInt3 = parcel.readInt();
                intArrayList.secondSize = readInt3;
                if (readInt3 > 0) {
                    int[] secondValues = new int[readInt3];
                    intArrayList.secondValues = secondValues;
                    parcel.readIntArray(secondValues);
                }
                // Three flags follow, each true only for a stored 1, then a list read with
                // IntArrayHolder's class loader.
                intArrayList.firstFlag = parcel.readInt() == 1;
                intArrayList.secondFlag = parcel.readInt() == 1;
                intArrayList.thirdFlag = parcel.readInt() == 1;
                intArrayList.items = parcel.readArrayList(
                        IntArrayHolder.class.getClassLoader());
                return intArrayList;
        }
    }
}
