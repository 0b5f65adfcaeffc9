package edu.jalnevan.student.db;

/**
 * Registered in the schema; holds only its key.
 */
public class TestTable {

    private Long id;

    public TestTable(Long id) {
        this.id = id;
    }

    public TestTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
