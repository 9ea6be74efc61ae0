package com.alibaba.alimei.widget.common;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The letter avatar's colour: one of the palette's, for every address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class AvatarImageViewTest {

    @Test
    public void everyAddressGetsAPaletteColour() {
        // this address's hashCode is Integer.MIN_VALUE, whose absolute value stays negative
        String address = "mail.apnjtjny@example.com";
        assertEquals(Integer.MIN_VALUE, address.hashCode());
        assertEquals(Color.parseColor(AvatarImageView.AVATAR_COLORS[8]), AvatarImageView.getRandomColor(address));
        // other addresses keep their colour
        assertEquals(Color.parseColor(AvatarImageView.AVATAR_COLORS[Math.abs("bob@example.com".hashCode()) % AvatarImageView.AVATAR_COLORS.length]),
                AvatarImageView.getRandomColor("bob@example.com"));
    }
}
