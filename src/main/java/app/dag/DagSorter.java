/*
 * Finds every directed cycle among the keys that GraphNode objects point at, and returns each
 * cycle as the list of nodes whose declared edges form it. sort runs the steps in order:
 * buildGraph numbers each distinct key and fills an adjacency matrix, an in-degree table and
 * edge-to-node groups; removeZeroInDegree prunes edges that cannot lie on a cycle; findCircles
 * runs a depth-first search that collects cycles as index lists; generateResult turns those into
 * node paths. All working state sits in fields that each sort call rebuilds, so the helpers depend
 * on running in that order after buildGraph.
 */
package app.dag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 检测有向无环图中是否有环并获取环中节点
 */
public class DagSorter<KEY, EXTRA> {

    /**
     * 所有的有向边
     */
    private List<DagEdge<KEY>> edges;

    /**
     * 邻接矩阵，edgeMatrix[from][to]指代有向边from->to的存在性
     */
    private int[][] edgeMatrix;
    /**
     * 入度表，索引号代表顶点id
     */
    private int[] inDegree;

    /**
     * 顶点访问表(如已遍历过则visited[id]为true)
     */
    private boolean[] visited;

    /**
     * Marks the vertices on the current DFS path; visit sets a mark when it pushes a vertex and
     * clears it when it pops, so a set mark means an edge leads back into that path.
     */
    private boolean[] onStack;
    /**
     * DFS遍历堆栈
     */
    private Stack<Integer> dfsStack;
    /**
     * 闭环暂存,里面索引为图中的索引
     */
    private List<List<Integer>> circleList;

    /**
     * 节点与递增索引的映射表
     */
    private Map<KEY, Integer> indexMap;

    /**
     * Nodes that declared each edge, keyed by makeKey(fromIndex, toIndex); several nodes can share
     * one edge, and each of them gives a separate path in the result.
     */
    private Map<String, List<GraphNode<KEY, EXTRA>>> edgeGroups;

    /**
     * Backtracking buffer for traverseCircle, holding the nodes chosen so far for the cycle being
     * expanded.
     */
    private LinkedList<GraphNode<KEY, EXTRA>> circlePath;

    /**
     * 返回的环列表
     */
    private List<List<GraphNode<KEY, EXTRA>>> circles;

    public DagSorter() {
    }

    /**
     * 遍历图中顶点
     */
    private void visit(int fromIndex, int indexNumber) {
        DagLog.logDebug("pushStack = " + fromIndex);
        // Pushing here and popping at the end keeps dfsStack and onStack matching the current path
        // from the search's start vertex.
        dfsStack.push(fromIndex);
        onStack[fromIndex] = true;

        int toIndex;
        for (toIndex = 0; toIndex < indexNumber; ++toIndex) {
            if (edgeMatrix[fromIndex][toIndex] == 1) {
                DagLog.logDebug("toIndex = " + toIndex);
                // Vertices that already served as a search start are skipped; every cycle through
                // them was saved during their own search, so this prevents duplicates.
                if (visited[toIndex]) {
                    DagLog.logDebug("visited, toIndex = " + toIndex);
                    continue;
                }
                if (onStack[toIndex]) {
                    DagLog.logDebug("inStack, toIndex = " + toIndex + ", stackSize = " + dfsStack.size());
                    if (dfsStack.size() > 1) {
                        // Only an edge back to the bottom of the stack, the start vertex, counts;
                        // an edge to another vertex on the path closes a cycle without the start,
                        // which is found later when its lowest-index vertex starts a search.
                        if (toIndex != dfsStack.get(0).intValue()) {
                            DagLog.logDebug("not same with stack head, toIndex = " + toIndex + ", head = " + dfsStack.get(0));
                            continue;
                        }
                        // Example: edges 0->1, 1->2 and 2->0 searched from 0 give stack [0, 1, 2]
                        // when 2->0 is seen, and that copy is saved; copying matters because the
                        // stack keeps changing.
                        List<Integer> cirList = new ArrayList<Integer>(dfsStack);
                        DagLog.logDebug("saveCircle = " + cirList);

                        circleList.add(cirList); //points to contain circle
                    }
                    continue;
                }
                // Because visited is set only for search starts, a vertex can be entered again
                // through a different path, so every simple path from the start is explored.
                visit(toIndex, indexNumber);
            }
        }
        // The popped value is this call's own vertex; clearing its mark lets it appear again on a
        // later path.
        Integer popInt = dfsStack.pop();
        DagLog.logDebug("popStack = " + popInt);
        onStack[popInt] = false;
    }

    /**
     * Resets circles and circlePath, then expands each index cycle of at least two vertices into
     * node paths through traverseCircle, starting at position 0.
     */
    private void generateResult(List<List<Integer>> indexCircleList) {
        DagLog.logDebug("generateResultList, indexCircleList = " + indexCircleList);
        circles = new ArrayList<>();
        circlePath = new LinkedList<>();

        for (List<Integer> circleIndexList : indexCircleList) {
            DagLog.logDebug("generateResultList, circleIndexList = " + circleIndexList);
            if (circleIndexList == null || circleIndexList.size() < 2) {
                continue;
            }
            traverseCircle(circleIndexList, 0);
        }
    }

    /**
     * Starts a DFS from each vertex that still has in-degree after pruning, in index order, and
     * marks it visited afterwards so later searches skip it; each simple cycle is thus saved once,
     * beginning at its lowest-index vertex.
     */
    private List<List<Integer>> findCircles(int indexNumber) {
        circleList = new ArrayList<List<Integer>>();
        for (int convertIndex = 0; convertIndex < indexNumber; ++convertIndex) {
            if (inDegree[convertIndex] != 0) {
                visit(convertIndex, indexNumber);
                visited[convertIndex] = true;
            }
        }
        return circleList;
    }

    /**
     * Returns the first position at or after beginIndex whose element equals searchTarget,
     * matching null elements when searchTarget is null; returns -1 for a null or empty list, an
     * out-of-range beginIndex or no match. Example: ([B, C, B], B, 1) returns 2.
     */
    public static <T> int indexOf(final List<T> list, final T searchTarget, final int beginIndex) {
        if (isEmptyCollection(list)) {
            return -1;
        }
        int size = list.size();
        if (beginIndex < 0 || beginIndex >= size) {
            return -1;
        }
        int i = beginIndex;
        if (searchTarget == null) {
            for (; i < size; i++) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (; i < size; i++) {
                if (searchTarget.equals(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 建立邻接矩阵,indexMap每个增加的节点顺序id
     */
    private int buildGraph(Collection<? extends GraphNode<KEY, EXTRA>> roots) {
        List<GraphNode<KEY, EXTRA>> safeRoots;
        // Copies roots while holding its monitor, so code that also synchronizes on that
        // collection cannot change it during iteration.
        synchronized (roots) {
            safeRoots = new ArrayList<>(roots);
        }
        edgeGroups = new ConcurrentHashMap<>();
        edges = new ArrayList<>();
        indexMap = new ConcurrentHashMap<>();
        // Next unused vertex index; keys get 0, 1, 2 and so on in order of first appearance as a
        // from key or a to key, and the final value is the vertex count.
        int maxIndex = 0;
        //each root
        for (GraphNode<KEY, EXTRA> dagNode : safeRoots) {
            DagLog.logDebug("dagNode = " + dagNode);
            try {
                KEY fromKey = dagNode.getFromKey();
                if (fromKey == null) {
                    DagLogger.logInfo("fromKey is null, node = " + dagNode);
                    continue;
                }
                DagLog.logDebug("fromKey = " + fromKey);
                // A key seen before, even as an earlier node's target, reuses its index, so keys
                // shared by several nodes become one vertex.
                Integer fromIndex = indexMap.get(fromKey);
                if (fromIndex == null) {
                    fromIndex = maxIndex;
                    indexMap.put(fromKey, fromIndex);
                    maxIndex++;
                } else {
                    DagLogger.logVerbose("same fromKey = " + fromKey);
                }
                List<KEY> toKeyList = dagNode.getToKeyList();
                // A node with no targets still gets its from key indexed as a vertex but adds no
                // edges.
                if (isEmptyCollection(toKeyList)) {
                    DagLogger.logVerbose("toKeyList is empty, node = " + dagNode);
                    continue;
                }
                for (int i = 0; i < toKeyList.size(); i++) {
                    KEY toKey = toKeyList.get(i);
                    if (toKey == null) {
                        DagLogger.logInfo("toKey is null, node = " + dagNode);
                        continue;
                    }
                    DagLog.logDebug("toKey = " + toKey);
                    // toKey is same or not
                    int firstIndex = i;
                    // Skips this target if it appears again later in the list, so only its last
                    // occurrence adds an edge. Example: [B, C, B] adds C, then B once.
                    int repeatIndex = indexOf(toKeyList, toKey, firstIndex + 1);
                    if (repeatIndex >= 0) {
                        DagLogger.logInfo("toKey is repeat, firstIndex = " + firstIndex + ", repeatIndex = " + repeatIndex + ", node = " + dagNode);
                        continue;
                    }
                    // same fromKey and toKey
                    if (fromKey.equals(toKey)) {
                        DagLogger.logInfo("fromKey and toKey same, node = " + dagNode);
                        continue;
                    }
                    Integer toIndex = indexMap.get(toKey);
                    if (toIndex == null) {
                        toIndex = maxIndex;
                        indexMap.put(toKey, toIndex);
                        maxIndex++;
                    } else {
                        DagLogger.logVerbose("same toKey = " + toKey);
                    }

                    DagEdge<KEY> edge = new DagEdge<>(fromKey, toKey);
                    edges.add(edge);
                    // Records the node under its edge key so traverseCircle can map a cycle's
                    // index pairs back to the nodes that declared them.
                    addToGroup(fromIndex, toIndex, dagNode);
                }
            } catch (Throwable t) {
                // A failure on one node is logged and that node's remaining targets are skipped;
                // edges it added before the failure stay.
                DagLog.logError(t.getLocalizedMessage(), t);
            }
        }

        // The arrays are sized only now, once maxIndex is final; with no valid keys they have
        // length zero.
        edgeMatrix = new int[maxIndex][maxIndex];
        inDegree = new int[maxIndex];
        visited = new boolean[maxIndex];
        onStack = new boolean[maxIndex];
        dfsStack = new Stack<>();

        for (DagEdge<KEY> edge : edges) {
            KEY fromKey = edge.getFromKey();
            KEY toKey = edge.getToKey();

            Integer fromIndex = indexMap.get(fromKey);
            Integer toIndex = indexMap.get(toKey);
            // skip unknown keys and self loops
            if (fromIndex == null
                    || toIndex == null
                    || fromIndex.equals(toIndex)) {
                continue;
            }
            // The matrix marks only presence, while inDegree counts every recorded edge entry
            // pointing at the target.
            edgeMatrix[fromIndex][toIndex] = 1;
            inDegree[toIndex]++;
        }
        DagLog.logDebug("mIndexMap = " + indexMap);
        DagLog.logDebug("mEdgeList = " + edges);
        DagLog.logDebug("mEdgeMatrix = " + Arrays.deepToString(edgeMatrix));
        DagLog.logDebug("mInDep = " + Arrays.toString(inDegree));
        // Returns the vertex count, which bounds every loop in the later steps.
        return maxIndex;
    }

    /**
     * Appends dagNode to the list for its edge key, creating the list on first use.
     */
    private void addToGroup(int fromIndex, int toIndex, GraphNode<KEY, EXTRA> dagNode) {
        String key = makeKey(fromIndex, toIndex);
        List<GraphNode<KEY, EXTRA>> dagNodes = edgeGroups.get(key);
        if (dagNodes == null) {
            dagNodes = new ArrayList<>();
            edgeGroups.put(key, dagNodes);
        }
        dagNodes.add(dagNode);
    }

    /**
     * Remove the outgoing edges of all vertices with zero in-degree, repeatedly
     */
    private void removeZeroInDegree(int indexNumber) {
        // Each pass strips the outgoing edges of every zero in-degree vertex and recurses while
        // some target has dropped to zero, so pruning follows chains of vertices left without
        // incoming edges. A vertex on a cycle keeps the in-degree from its cycle edge, so cycle
        // edges are never removed. Example: edges 0->1, 1->2 and 2->1 lose 0->1 in the first pass;
        // 1 and 2 keep in-degree 1, so the cycle stays.
        boolean recFlag = false;
        for (int fromIndex = 0; fromIndex < indexNumber; ++fromIndex) {
            if (inDegree[fromIndex] != 0) {
                continue;
            }
            for (int toIndex = 0; toIndex < indexNumber; ++toIndex) {
                if (edgeMatrix[fromIndex][toIndex] != 0) {
                    --inDegree[toIndex];
                    edgeMatrix[fromIndex][toIndex] = 0;
                    if (inDegree[toIndex] == 0) {
                        recFlag = true;
                    }
                }
            }
        }
        if (recFlag) {
            removeZeroInDegree(indexNumber);
        }
    }

    /**
     * Builds node paths for one index cycle position by position: for the edge from curIndex to
     * the next position, where the last wraps back to 0, it tries each node in that edge's group,
     * and a choice for every edge becomes one path. Example: cycle [0, 1] with two nodes declaring
     * 0->1 and one declaring 1->0 yields two paths of two nodes.
     */
    private void traverseCircle(List<Integer> circleIndexList, int curIndex) {
        DagLog.logDebug("traverseCircleList = " + circleIndexList + ", curIndex = " + curIndex);
        if (curIndex < 0 || curIndex >= circleIndexList.size()) {
            return;
        }

        int nextIndex = curIndex + 1;
        if (nextIndex >= circleIndexList.size()) {
            nextIndex = 0;
        }

        Integer fromIndex = circleIndexList.get(curIndex);
        Integer toIndex = circleIndexList.get(nextIndex);
        DagLog.logDebug("traverseCircleList, fromIndex " + fromIndex + ", toKeyIndex = " + toIndex + ", curIndex = " + curIndex + ", nextIndex = " + nextIndex);

        String key = makeKey(fromIndex, toIndex);
        List<GraphNode<KEY, EXTRA>> dagNodes = edgeGroups.get(key);
        DagLog.logDebug("traverseCircleList, dagNodes = " + dagNodes);
        // An edge with no recorded nodes ends this branch, so that choice yields no path.
        if (isEmptyCollection(dagNodes)) {
            return;
        }
        // traverse nodes
        for (GraphNode<KEY, EXTRA> dagNode : dagNodes) {
            if (dagNode == null) {
                DagLog.logDebug("traverseCircleList, dagNode is null");
                continue;
            }
            circlePath.add(dagNode);
            // The last position closes the wrap-around edge, so the path is complete; a copy is
            // saved because circlePath is reused.
            if (curIndex == circleIndexList.size() - 1) {
                DagLog.logDebug("traverseCircleList, saveCirclePath = " + circlePath);
                circles.add(new ArrayList<>(circlePath));
            } else {
                traverseCircle(circleIndexList, nextIndex);
            }
            // Undoes this choice before the next node for the same edge is tried.
            circlePath.removeLast();
        }
    }

    /**
     * Returns each cycle as the nodes along it, beginning at the cycle's lowest-index vertex;
     * returns an empty list for null or empty input, when no cycle is found, or on any throwable.
     */
    public List<List<GraphNode<KEY, EXTRA>>> sort(Collection<? extends GraphNode<KEY, EXTRA>> roots) {
        if (isEmptyCollection(roots)) {
            return Collections.emptyList();
        }
        try {
            int maxIndex = buildGraph(roots);
            removeZeroInDegree(maxIndex);

            List<List<Integer>> indexCircleList = findCircles(maxIndex);
            if (isEmptyCollection(indexCircleList)) {
                return Collections.emptyList();
            }
            generateResult(indexCircleList);
            // Returns the circles field itself, which the next sort call replaces rather than
            // clears.
            return circles;
        } catch (Throwable t) {
            DagLog.logError(t.getLocalizedMessage(), t);
        }
        return Collections.emptyList();
    }

    /**
     * Example: (1, 2) gives "1_2".
     */
    public static String makeKey(int fromIndex, int toIndex) {
        // The underscore keeps pairs distinct: (1, 12) gives "1_12" while (11, 2) gives "11_2".
        return fromIndex + "_" + toIndex;
    }

    /**
     * Treats null like empty, so callers need no separate null check.
     */
    public static <T> boolean isEmptyCollection(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

}
