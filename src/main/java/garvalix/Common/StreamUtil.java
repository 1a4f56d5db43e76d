/*
 * Byte- and bit-level helpers for the stream decoders. One group reads an H.264 sequence parameter
 * set bit by bit through a static cursor, bitPos, which readBits and the Exp-Golomb readers
 * advance and parseSps resets to zero; parseSps returns the picture's width and height. The other
 * group rewrites length-prefixed video payloads into start-code form: toAnnexB handles a single
 * payload and convertParams a parameter-set record. sleepMs sleeps and swallows any interruption.
 */
package garvalix.Common;

import android.util.Log;

public class StreamUtil {
    /**
     * Bit offset into the array being parsed, counted from the most significant bit of byte 0. All
     * readers share it, so only one parse can be in progress at a time.
     */
    static int bitPos = 0;

    /**
     * Reads n bits from bitPos and returns them as an unsigned value with the first bit highest.
     * Reading 3 bits from 101xxxxx at bitPos 0 gives 5 and leaves bitPos at 3.
     */
    static int readBits(int n, byte[] data) {
        int result = 0;
        for (int i = 0; i < n; i++)   // Bits are read in MSB to LSB order.
        {
            result <<= 1;
            if (((data[bitPos / 8] & (0x80 >> (bitPos % 8))) != 0)) {
                result += 1;
            }

            bitPos++;
        }
        return result;
    }

    /**
     * Maps the unsigned code to a signed value: odd codes become positive and even codes negative,
     * each with magnitude ceil(u/2). So 1 gives 1, 2 gives -1, 3 gives 2, 4 gives -2, and 0 stays
     * 0.
     */
    static int readSignedExpGolomb(byte[] data, int off) {
        long uVal = readUnsignedExpGolomb(data, off);

        double p1 = Math.ceil((double) uVal / 2.0);

        return (uVal % 2 == 0) ? -(int) p1 : (int) p1;
    }

    /**
     * Counts zero bits up to the first one bit, but never past bit 8*off, and skips that one bit.
     * It then reads as many bits as zeros were counted and returns them plus 2^zeros - 1. For
     * 00111 that is two zeros, then 11 = 3, giving 3 + 4 - 1 = 6.
     */
    static long readUnsignedExpGolomb(byte[] bits, long off) {
        long leadingZeroBits = 0;
        while (bitPos < (8 * off) &&  (bits[bitPos / 8] & (0x80 >> (bitPos % 8))) == 0) {
            leadingZeroBits++;
            bitPos++;
        }

        bitPos++;

        int add = 0;

        for (int i = 0; i < leadingZeroBits; i++) {
            add <<= 1;
            if ((bits[bitPos/8] & (0x80 >> (bitPos%8))) != 0) {
                add++;
            }
            bitPos++;
        }

        return add + (1 << (int) leadingZeroBits) - 1;
    }

    /**
     * Consumes a scaling list of size entries without keeping it. Deltas are read only while
     * nextScale is nonzero, so once a delta brings the scale to 0 (for example lastScale 8 and
     * delta -8), the remaining entries take no bits.
     */
    private static void skipScalingList(byte[] data, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                int delta_scale = readSignedExpGolomb(data, data.length);
                // Adding 256 before the modulo keeps the result in 0..255 when the delta is
                // negative.
                nextScale = (lastScale + delta_scale + 256) % 256;
            }
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }

    /**
     * An interruption or any other exception is printed, and the call simply returns early.
     */
    public static void sleepMs(long timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a big-endian length from bytes 5 to 8 and takes the payload from byte 9. It returns a
     * new array holding the bytes 00 00 00 01 followed by that payload. A first byte other than
     * 0x17 or 0x27 is only logged.
     */
    public static byte[] toAnnexB(byte[] data) {
        if (data[0] != 0x17 && data[0] != 0x27) {
            Log.d("makePackage","error");
        }

        int length = ((data[5] & 0xFF)<<24) | ((data[6] & 0xFF)<<16) | ((data[7] & 0xFF)<<8) | ((data[8] &0xFF));
        byte[] newBuffer = null;
        // A length that reads as negative, or is longer than the bytes after the 9-byte header,
        // yields null; for a 109-byte input, at most 100 is accepted.
        if (length < 0 || length > data.length - 9) {
            return newBuffer;
        }
        try {
            newBuffer = new byte[length+4];
        }
        catch (Exception e) {
            return newBuffer;
        }
        newBuffer[0] = 0;
        newBuffer[1] = 0;
        newBuffer[2] = 0;
        newBuffer[3] = 1;

        System.arraycopy(data, 9, newBuffer, 4,length);
        return newBuffer;
    }

    /**
     * Reads a two-byte big-endian SPS length at offset 11 and the SPS bytes after it. One byte is
     * then skipped before a two-byte PPS length and the PPS bytes. For an SPS length of 20, the
     * SPS fills bytes 13 to 32, byte 33 is skipped, and the PPS length comes from bytes 34 and 35.
     * The result is 00 00 00 01, the SPS, 00 00 00 01 and the PPS, which is 8 bytes longer than
     * the two sets together.
     */
    public static byte[] convertParams(byte[] data) {
        int offset = 11;

        int spsLength = ((data[offset] & 0xFF)<<8) | ((data[offset+1] & 0xFF));
        byte[] sps = new byte[spsLength];

        int count= 0;
        offset += 2;
        while(count<spsLength) {
            sps[count] = data[offset];
            count++;
            offset++;
        }
        offset++;

        int ppsLength = ((data[offset] & 0xFF)<<8) | ((data[offset+1] & 0xFF));
        byte[] pps = new byte[ppsLength];

        count= 0;
        offset += 2;
        while(count<ppsLength) {
            pps[count] = data[offset];
            count++;
            offset++;
        }

        byte[] head = new byte[ppsLength+8+spsLength];
        head[0] = 0;
        head[1] = 0;
        head[2] = 0;
        head[3] = 1;

        for (int i = 0; i < spsLength; i++) {
            head[i+4] = sps[i];
        }

        head[spsLength+4] = 0;
        head[spsLength+4+1] = 0;
        head[spsLength+4+2] = 0;
        head[spsLength+4+3] = 1;

        for (int i = 0;i<ppsLength;i++) {
            head[spsLength+8+i] = pps[i];
        }

        return head;
    }

    /**
     * Result of parseSps: the displayed picture size in pixels, after cropping.
     */
    public static class SpsInfo {
        public int width;
        public int height;
    };

    /**
     * Returns null unless the low five bits of the first byte give NAL unit type 7. Otherwise it
     * walks the fields in their standard order, reading and discarding those it only needs to
     * skip. Each read must stay in sequence for bitPos to land on the size fields.
     */
    static SpsInfo parseSps(byte[] data) {
        SpsInfo info = null;

        bitPos = 0;

        int SPS_FORBIDDEN_ZERO_BIT = 1;
        int SPS_NAL_REF_IDC = 2;

        int SPS_NAL_UNIT_TYPE = 5;
        int SEQUENCE_PARAMETER_SET_NAL = 7;

        int index = 0;

        int forbidden_zero_bit = readBits(SPS_FORBIDDEN_ZERO_BIT, data);

        int NAL_idc = readBits(SPS_NAL_REF_IDC, data);
        int NAL_unit_type = readBits(SPS_NAL_UNIT_TYPE, data);

        if (NAL_unit_type == SEQUENCE_PARAMETER_SET_NAL) {
            info = new SpsInfo();

            int profile_idc = readBits(8, data);
            int constraint_set0_flag = readBits(1, data);
            int constraint_set1_flag = readBits(1, data);
            int constraint_set2_flag = readBits(1, data);
            int constraint_set3_flag = readBits(1, data);
            int reserved_zero_4bits = readBits(4, data);
            int level_idc = readBits(8, data);

            int seq_parameter_set_id = (int) readUnsignedExpGolomb(data, data.length);

            int chroma_format_idc = 1;

            // Only these profiles carry the chroma format, bit depth and scaling-matrix fields;
            // for other profiles chroma_format_idc keeps the default of 1 used in the cropping
            // below.
            if (profile_idc == 100 || profile_idc == 110 ||
                    profile_idc == 122 || profile_idc == 144) {
                chroma_format_idc = (int) readUnsignedExpGolomb(data, data.length);

                if (chroma_format_idc == 3) {
                    int residual_colour_transform_flag = readBits(1, data);
                }

                int bit_depth_luma_minus8 = (int) readUnsignedExpGolomb(data, data.length);
                int bit_depth_chroma_minus8 = (int) readUnsignedExpGolomb(data, data.length);
                int qpprime_y_zero_transform_bypass_flag = readBits(1, data);
                int seq_scaling_matrix_present_flag = readBits(1, data);

                int seq_scaling_list_present_flag[] = new int[8];
                if (seq_scaling_matrix_present_flag != 0) {
                    for (int i = 0; i < 8; i++) {
                        seq_scaling_list_present_flag[i] = readBits(1, data);
                        if (seq_scaling_list_present_flag[i] != 0) {
                            // The first six lists have 16 entries each and the last two have 64.
                            skipScalingList(data, i < 6 ? 16 : 64);
                        }
                    }
                }
            }

            int log2_max_frame_num_minus4 = (int) readUnsignedExpGolomb(data, data.length);
            int pic_order_cnt_type = (int) readUnsignedExpGolomb(data, data.length);
            if (pic_order_cnt_type == 0) {
                int log2_max_pic_order_cnt_lsb_minus4 = (int) readUnsignedExpGolomb(data, data.length);
            } else if (pic_order_cnt_type == 1) {
                int delta_pic_order_always_zero_flag = readBits(1, data);
                int offset_for_non_ref_pic = readSignedExpGolomb(data, data.length);
                int offset_for_top_to_bottom_field = readSignedExpGolomb(data, data.length);
                long num_ref_frames_in_pic_order_cnt_cycle = readUnsignedExpGolomb(data, data.length);
                // Each signed Exp-Golomb value takes at least one bit, so a count larger than the
                // bits left cannot be valid. Rejecting it here also keeps the array allocation
                // bounded by the input size.
                if (num_ref_frames_in_pic_order_cnt_cycle < 0
                        || num_ref_frames_in_pic_order_cnt_cycle > 8L * data.length - bitPos) {
                    return null;
                }

                int offset_for_ref_frame[] = new int[(int) num_ref_frames_in_pic_order_cnt_cycle];
                for (index = 0; index < num_ref_frames_in_pic_order_cnt_cycle; index++) {
                    int offset_for_ref_frame_ = (int) readSignedExpGolomb(data, data.length);
                    offset_for_ref_frame[index] = offset_for_ref_frame_;
                }
            }

            int num_ref_frames = (int) readUnsignedExpGolomb(data, data.length);

            int gaps_in_frame_num_value_allowed_flag = readBits(1, data);
            long pic_width_in_mbs_minus1 = readUnsignedExpGolomb(data, data.length);
            long pic_height_in_map_units_minus1 = readUnsignedExpGolomb(data, data.length);

            int frame_mbs_only_flag = readBits(1, data);
            if (frame_mbs_only_flag == 0) {
                int mb_adaptive_frame_field_flag = readBits(1, data);
            }
            int direct_8x8_inference_flag = readBits(1, data);
            int frame_cropping_flag = readBits(1, data);
            long frame_crop_left_offset = 0;
            long frame_crop_right_offset = 0;
            long frame_crop_top_offset = 0;
            long frame_crop_bottom_offset = 0;
            if (frame_cropping_flag != 0) {
                frame_crop_left_offset = readUnsignedExpGolomb(data, data.length);
                frame_crop_right_offset = readUnsignedExpGolomb(data, data.length);
                frame_crop_top_offset = readUnsignedExpGolomb(data, data.length);
                frame_crop_bottom_offset = readUnsignedExpGolomb(data, data.length);
            }
            // Crop offsets count in units of 2 horizontally for chroma formats 1 and 2. Vertically
            // the unit is 2 for format 1, and it doubles when frame_mbs_only_flag is 0.
            int cropUnitX = (chroma_format_idc == 1 || chroma_format_idc == 2) ? 2 : 1;
            int cropUnitY = (chroma_format_idc == 1 ? 2 : 1) * (2 - frame_mbs_only_flag);

            // Example: pic_width_in_mbs_minus1 = 119 gives 120*16 = 1920 pixels wide.
            // pic_height_in_map_units_minus1 = 67 with frame_mbs_only_flag 1 gives 1088, and a
            // bottom crop of 4 at chroma format 1 removes 8 rows, leaving 1080.
            info.width = (int) ((pic_width_in_mbs_minus1 + 1) * 16
                    - cropUnitX * (frame_crop_left_offset + frame_crop_right_offset));
            info.height = (int) ((2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1) * 16
                    - cropUnitY * (frame_crop_top_offset + frame_crop_bottom_offset));
        }

        return info;
    }

}
