package com.midavan.robovation.icontroller;

public abstract class ExtendedEncoder extends SecurityToneEncoder {
    /**
     * Sets bits 3 and 4 of extraBits (24 = 0b11000) before sending; this method never clears them.
     */
    protected final void sendWithExtraBits()
    {
        extraBits |= 24;
        sendFrame();
    }

    @Override
    public final void setup() {
        // Set before super.setup(), which runs buildSignal and renders the segments.
        highScale = 29.0F;
        lowScale = 19.0F;
        super.setup();
    }

    /**
     * Unlike the base version, adds no 40 ms quiet gap after the tail.
     */
    @Override
    protected void writeTail() {
        if (this.tailHighDuration > 0.0F)
        {
            writeTone(trailerBuffer, halfPeriodToSamples(tailHighDuration), (int)(tailHighDuration * 44.0F));
        }

        if (tailLowDuration > 0.0F)
        {
            writeInvertedTone(trailerBuffer, halfPeriodToSamples(tailLowDuration), (int)(tailLowDuration * 44.0F));
        }
    }

    // Weighted bit sum of the command, followed by the check nibble and bit-reversed 7-bit checksum.
    @Override
    protected final void computeChecksum()
    {
        // Weights bits 5 to 0 as 2, 1, 1, 1, 2, 5, giving 0 to 12. E.g. commandCode 3 gives 5 + 2
        // = 7. With extraBits 0, checkNibble is 7 ^ 10 = 13 and the checksum is 7 ^ 0xAA = 173,
        // whose low 7 bits reversed give 90.
        encodedCommand = ((commandCode >> 5 & 0x1) * 2 + (commandCode >> 4 & 0x1) * 1 + (commandCode >> 3 & 0x1) * 1 + (commandCode >> 2 & 0x1) + (commandCode >> 1 & 0x1) * 2 + (commandCode >> 0 & 0x1) * 5);
        // + binds tighter than &, so the mask applies to the whole sum.
        checkNibble = (encodedCommand ^ 0xA) + (extraBits >> 2) + (extraBits & 0x3) & 0xF;
        // + also binds tighter than ^, so the XOR applies to encodedCommand + extraBits.
        checksum = encodedCommand + extraBits ^ 0xAA;
        // reverseBits reads only the low 7 bits, so bit 7 of the XOR result is dropped.
        checksum = reverseBits(checksum, 7) & 0x7F;

        String message = "tell me/" + commandCode + "/" + encodedCommand + "/" + extraBits + "/" + checkNibble + "//" + checksum;
    }
}
