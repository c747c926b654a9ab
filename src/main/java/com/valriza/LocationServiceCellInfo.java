package com.valriza;

import java.util.ArrayList;

/**
 * Holds one main cell and a list of neighbour cells; both are created empty, so they are non-null
 * unless a caller reassigns them.
 */
class LocationServiceCellInfo {

    public LocationServiceMainCell mMainCell = null;

    public ArrayList<LocationServiceNeighborCell> m_NeighborCells;

    public LocationServiceCellInfo() {
        mMainCell = new LocationServiceMainCell();
        m_NeighborCells = new ArrayList<LocationServiceNeighborCell>();
    }

    @Override
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("Cell Info:");
        localStringBuilder.append("[");

        if (mMainCell != null) {
            localStringBuilder.append("Main Cell Info:");
            localStringBuilder.append(mMainCell.toString());
            localStringBuilder.append("\n");

            localStringBuilder.append("Neighbor Cell Info:");
            localStringBuilder.append("[ ");
            if (m_NeighborCells != null) {
                for (LocationServiceNeighborCell localNeighborCell : m_NeighborCells) {
                    localStringBuilder.append(localNeighborCell);
                    localStringBuilder.append(",");
                }
            } else {
                localStringBuilder.append("null");
            }
            localStringBuilder.append(" ]");
        } else {
            localStringBuilder.append("null");
        }
        localStringBuilder.append(" ]");

        return localStringBuilder.toString();
    }

}
