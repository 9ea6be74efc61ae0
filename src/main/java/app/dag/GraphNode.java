package app.dag;

import java.util.List;

/**
 * 图节点
 */
public interface GraphNode<KEY, EXTRA> {

    /**
     * @return from 节点的ID
     */
    KEY getFromKey();

    /**
     * @return to 节点的ID列表
     */
    List<KEY> getToKeyList();

    /**
     * @return 节点扩展信息
     */
    EXTRA getExtra();


}
