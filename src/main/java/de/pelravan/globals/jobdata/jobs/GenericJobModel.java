package de.pelravan.globals.jobdata.jobs;

public class GenericJobModel {
	// inherit models commonly used fields / methods from here
}
