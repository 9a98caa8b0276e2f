package com.midavan.robovation.icontroller;

public abstract class ExtendedEncoder extends SecurityToneEncoder {
    /**
     * Sets bits 3 and 4 of commandBits (24 = 0b11000) before sending; this method never clears them.
     */
    protected final void sendWithExtraBits()
    {
        commandBits |= 24;
        buildSecurityArray();
    }

    @Override
    public final void setup() {
        // Set before super.setup(), which runs buildSignal and renders the segments.
        guideLength1 = 29.0F;
        guideLength2 = 19.0F;
        super.setup();
    }

    /**
     * Unlike the base version, adds no 40 ms quiet gap after the tail.
     */
    @Override
    protected void writeTail() {
        if (this.tailHighDuration > 0.0F)
        {
            writeTone(trailerBuffer, halfPeriodToFrequency(tailHighDuration), (int)(tailHighDuration * 44.0F));
        }

        if (tailLowDuration > 0.0F)
        {
            writeInvertedTone(trailerBuffer, halfPeriodToFrequency(tailLowDuration), (int)(tailLowDuration * 44.0F));
        }
    }

    // Weighted bit sum of the command, followed by the check nibble and bit-reversed 7-bit checksum.
    @Override
    protected final void computeSecurityCode()
    {
        // Weights bits 5 to 0 as 2, 1, 1, 1, 2, 5, giving 0 to 12. E.g. securityKey 3 gives 5 + 2
        // = 7. With commandBits 0, checkNibble is 7 ^ 10 = 13 and the securityCode is 7 ^ 0xAA = 173,
        // whose low 7 bits reversed give 90.
        checksum = ((securityKey >> 5 & 0x1) * 2 + (securityKey >> 4 & 0x1) * 1 + (securityKey >> 3 & 0x1) * 1 + (securityKey >> 2 & 0x1) + (securityKey >> 1 & 0x1) * 2 + (securityKey >> 0 & 0x1) * 5);
        // + binds tighter than &, so the mask applies to the whole sum.
        checkNibble = (checksum ^ 0xA) + (commandBits >> 2) + (commandBits & 0x3) & 0xF;
        // + also binds tighter than ^, so the XOR applies to checksum + commandBits.
        securityCode = checksum + commandBits ^ 0xAA;
        // reverseBits reads only the low 7 bits, so bit 7 of the XOR result is dropped.
        securityCode = reverseBits(securityCode, 7) & 0x7F;
    }
}
