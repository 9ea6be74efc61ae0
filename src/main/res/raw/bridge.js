/* Placeholder: the H5 container's JavaScript bridge is not in the tree. */
