package app.mail.render;

/**
 * Ring配置
 */
public class RingConfig {

    // 开始角度
    public float startAngle = 0.0F;
    // 扫过角度
    public float sweepAngle = 360.0F;
    // 宽度
    public float strokeWidth = 18.0F;
    // 是否顺时针
    public boolean clockwise;
    // 是否可见
    public boolean visible;
    // 速度 默认1
    public float speed = 1.0F;
    // 是否可用
    public boolean enabled;
    // 标签
    public String tag;
    // title
    public String title;
}
