/* Open Measurement service script (stand-in): the OM stand-in records sessions and events in the app. */
