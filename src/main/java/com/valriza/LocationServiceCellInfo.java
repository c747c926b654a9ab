/*
 * Holds one main cell and a list of neighbour cells and renders them as text for logging.
 */
package com.valriza;

import java.util.ArrayList;

class LocationServiceCellInfo {

    public LocationServiceMainCell mMainCell = null;

    public ArrayList<LocationServiceNeighborCell> m_NeighborCells;

    public LocationServiceCellInfo() {
        mMainCell = new LocationServiceMainCell();
        m_NeighborCells = new ArrayList<LocationServiceNeighborCell>();
    }

    @Override
    public String toString() {
        // Both fields are public and can be set to null, hence the checks. With no neighbours the
        // output is Cell Info:[Main Cell Info:<main>, a newline, then Neighbor Cell Info:[  ] ];
        // each neighbour is followed by a comma, the last one included.
        StringBuilder sb = new StringBuilder();
        sb.append("Cell Info:");
        sb.append("[");

        if (mMainCell != null) {
            sb.append("Main Cell Info:");
            sb.append(mMainCell.toString());
            sb.append("\n");

            sb.append("Neighbor Cell Info:");
            sb.append("[ ");
            if (m_NeighborCells != null) {
                for (LocationServiceNeighborCell neighborCell : m_NeighborCells) {
                    sb.append(neighborCell);
                    sb.append(",");
                }
            } else {
                sb.append("null");
            }
            sb.append(" ]");
        } else {
            sb.append("null");
        }
        sb.append(" ]");

        return sb.toString();
    }

}
