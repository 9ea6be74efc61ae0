package uiconfig;

import com.alibaba.alimei.ui.library.config.ValueSource;

/**
 * The embedded edition's home screen (mail type 100): the mail page only.
 */
public class DefaultValueSource implements ValueSource {

    @Override
    public int getValue() {
        return 1;
    }
}
