/*
 * Tests Output, which holds named and unnamed values and puts them into @Input fields or method
 * parameters. Named values come from value/and pairs or from a source object's @Output fields;
 * unnamed ones from values(...) match by type. A field with no match keeps its value, while a
 * parameter with no match makes getMessage-style lookup getMethodParams throw.
 */
package rs.rensania.fxml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import rs.rensania.fxml.annotation.Input;

class OutputTest {

	/**
	 * Each field tests one match rule: alias, field name, then type; no List value is ever given,
	 * so missing must stay null.
	 */
	static class Target {
		@Input("alias")
		String byAlias;
		@Input
		String byName;
		@Input
		Integer byType;
		@Input
		List<String> missing;
	}

	static class Pair {
		@Input
		String first;
		@Input
		String second;
		@Input
		int number;
	}

	static class Source {
		@rs.rensania.fxml.annotation.Output("alias")
		String aliased = "from alias";
		@rs.rensania.fxml.annotation.Output
		String byName = "from field name";
		String notOutput = "hidden";
	}

	/**
	 * Parameters for getMethodParams: first matches by its alias, second has no annotation and
	 * takes the Integer value by type.
	 */
	void ready(@Input("alias") String first, Integer second) {
	}

	/**
	 * No List value exists, so getMethodParams must throw IllegalArgumentException for this
	 * method.
	 */
	void needsList(List<String> values) {
	}

	void pair(String first, String second, int number) {
	}

	@Test
	void injectsByAliasThenFieldNameThenTypeAndLeavesMissingValuesAlone() {
		Target target = new Target();
		Output.value("alias", "A").and("byName", "N").and(Output.values(7)).inject(target);
		assertEquals("A", target.byAlias);
		assertEquals("N", target.byName);
		assertEquals(Integer.valueOf(7), target.byType);
		assertNull(target.missing);
	}

	@Test
	void readsOutputFieldsOfAControllerAndFillsMethodParameters() throws Exception {
		Target target = new Target();
		Output out = new Output().and(new Source()).and(Output.values(5));
		out.inject(target);
		assertEquals("from alias", target.byAlias);
		assertEquals("from field name", target.byName);

		assertArrayEquals(new Object[] { "from alias", 5 }, out.getMethodParams(getClass().getDeclaredMethod("ready", String.class, Integer.class)));
		assertThrows(IllegalArgumentException.class, () -> out.getMethodParams(getClass().getDeclaredMethod("needsList", List.class)));
	}

	@Test
	void unnamedValuesFillParametersAndFieldsOfOneTypeInOrderAndPrimitivesTakeBoxedValues() throws Exception {
		// The two Strings fill the two String slots in order; the Integer 3 fills the int slot.
		Output out = Output.values("one", "two", 3);
		assertArrayEquals(new Object[] { "one", "two", 3 }, out.getMethodParams(getClass().getDeclaredMethod("pair", String.class, String.class, int.class)));
		Pair pair = new Pair();
		out.inject(pair);
		assertEquals(List.of("one", "two", 3), List.of(pair.first, pair.second, pair.number));
	}
}
