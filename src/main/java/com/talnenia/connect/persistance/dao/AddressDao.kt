/*
 * Saves delivery addresses to the address table of Database and reads them back. Each Address
 * field maps to the column of the same name, both ways. Rows are appended with no duplicate check,
 * and reads return them in id order.
 */
package com.talnenia.connect.persistance.dao

import android.content.ContentValues
import com.talnenia.connect.persistance.Address
import com.talnenia.connect.persistance.local.Database

/** The saved delivery addresses, oldest first. */
class AddressDao(private val database: Database) {

    fun insertAddress(address: Address) {
        val values = ContentValues().apply {
            put("name", address.name)
            put("line_1", address.line_1)
            put("line_2", address.line_2)
            put("city", address.city)
            put("state", address.state)
            put("pin_code", address.pin_code)
            put("contact", address.contact)
        }
        // The row id comes from AUTOINCREMENT, so saving the same address twice stores two rows.
        database.writableDatabase.insert(TABLE, null, values)
    }

    /**
     * Sorting by id gives insertion order, because AUTOINCREMENT ids only grow. The use block
     * closes the cursor even if a column lookup throws.
     */
    fun getAllAddress(): List<Address> =
        database.readableDatabase.query(TABLE, null, null, null, null, null, "id").use { c ->
            val list = ArrayList<Address>()
            // An empty table yields an empty list, and a NULL column becomes a null field of the
            // Address.
            while (c.moveToNext()) {
                list.add(
                    Address(
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("line_1")),
                        c.getString(c.getColumnIndexOrThrow("line_2")),
                        c.getString(c.getColumnIndexOrThrow("city")),
                        c.getString(c.getColumnIndexOrThrow("state")),
                        c.getString(c.getColumnIndexOrThrow("pin_code")),
                        c.getString(c.getColumnIndexOrThrow("contact"))
                    )
                )
            }
            list
        }

    private companion object {
        const val TABLE = "address"
    }
}
